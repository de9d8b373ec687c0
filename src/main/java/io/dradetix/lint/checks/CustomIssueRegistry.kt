/*
 * Exposes the single outdated-version issue to Android Lint, together with the vendor that lint
 * attributes its findings to.
 */
package io.dradetix.lint.checks

import com.android.tools.lint.client.api.IssueRegistry
import com.android.tools.lint.client.api.Vendor
import com.android.tools.lint.detector.api.Issue

class CustomIssueRegistry : IssueRegistry() {
	override val vendor: Vendor = Vendor("Bidapp", "io.bidapp", null, "support@sdk-vendor.example")

	/**
	 * The getter builds a new one-item list on each read.
	 */
	override val issues: List<Issue>
		get() = listOf(OutdatedVersionDetector.ISSUE)
}
