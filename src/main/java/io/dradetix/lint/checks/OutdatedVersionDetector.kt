/*
 * Scans Gradle build files for dependencies on the SDK artifact and raises an error when the
 * declared version sorts below 2.0.2. Lint calls checkDslPropertyAssignment for each assignment.
 * That method filters by configuration name and passes matching values to checkSdkVersion, which
 * pulls out the version with a regex and asks isOutdated whether to report. The companion ISSUE
 * ties this detector to Gradle scope.
 */
package io.dradetix.lint.checks

import com.android.ide.common.gradle.Version
import com.android.tools.lint.detector.api.Category
import com.android.tools.lint.detector.api.Detector
import com.android.tools.lint.detector.api.Detector.GradleScanner
import com.android.tools.lint.detector.api.GradleContext
import com.android.tools.lint.detector.api.Implementation
import com.android.tools.lint.detector.api.Issue
import com.android.tools.lint.detector.api.Scope
import com.android.tools.lint.detector.api.Severity

class OutdatedVersionDetector : Detector(), GradleScanner {
	override fun checkDslPropertyAssignment(
		context: GradleContext,
		property: String,
		value: String,
		parent: String,
		parentParent: String?,
		propertyCookie: Any,
		valueCookie: Any,
		statementCookie: Any
	) {
		// Only these four configuration names qualify, so testImplementation is skipped. The
		// coordinate test is a plain substring match.
		if (property in setOf("implementation", "api", "compile", "compileOnly") && value.contains("io.bidapp:sdk")) {
			checkSdkVersion(context, value, valueCookie)
		}
	}

	private fun checkSdkVersion(context: GradleContext, dependency: String, cookie: Any) {
		// Captures the version part of an "io.bidapp:sdk:<version>" dependency string
		val versionRegex = ".*io\\.bidapp:sdk:([0-9.]+).*".toRegex()
		val matchResult = versionRegex.find(dependency)
		// A version given through a variable, such as $sdkVersion, does not match. version is then
		// null and nothing is reported.
		val version = matchResult?.groups?.get(1)?.value

		if (version != null && isOutdated(version)) {
			// The location comes from the value's cookie, so the report points at the dependency
			// string.
			val location = context.getLocation(cookie)
			context.report(ISSUE, location, "This version of the Liftoff adapter is incompatible with Bidapp SDK versions below 2.0.2. Please update your Bidapp SDK version.")
		}
	}

	private fun isOutdated(version: String): Boolean {
		val thresholdVersion = "2.0.2"
		// Gradle's version order, part by part: "1.9.9" and "2.0.1" give true, "2.0.2" and
		// "10.0.0" give false.
		return Version.parse(version) < Version.parse(thresholdVersion)
	}

	companion object {
		/**
		 * Priority 6 with ERROR severity.
		 */
		val ISSUE = Issue.create(
			"OutdatedVersion",
			"Outdated Version",
			"This version of the Liftoff adapter is incompatible with Bidapp SDK versions below 2.0.2. Please update your Bidapp SDK version.",
			Category.CORRECTNESS,
			6,
			Severity.ERROR,
			Implementation(OutdatedVersionDetector::class.java, Scope.GRADLE_SCOPE)
		)
	}
}
