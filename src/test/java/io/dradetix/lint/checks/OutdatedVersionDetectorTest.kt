/*
 * Runs the outdated-version lint check over small Gradle build scripts through the lint test
 * harness, and checks the exact report text or a clean result. A last test confirms that
 * ServiceLoader finds the issue registry.
 */
package io.dradetix.lint.checks

import com.android.tools.lint.checks.infrastructure.LintDetectorTest
import com.android.tools.lint.client.api.IssueRegistry
import com.android.tools.lint.detector.api.Detector
import com.android.tools.lint.detector.api.Issue
import java.util.ServiceLoader

class OutdatedVersionDetectorTest : LintDetectorTest() {
	override fun getDetector(): Detector = OutdatedVersionDetector()

	// The registry's list is what runs
	override fun getIssues(): List<Issue> = io.dradetix.lint.checks.CustomIssueRegistry().issues

	/**
	 * Versions 1.9.9 and 2.0.1 are both below the 2.0.2 limit named in the message, so each is
	 * reported once, with the quoted coordinate underlined. The expected text must match exactly.
	 */
	fun testOutdatedSdkIsReported() {
		lint().allowMissingSdk().files(
			gradle(
				"""
				dependencies {
				    implementation 'io.bidapp:sdk:1.9.9'
				    implementation 'io.bidapp:sdk:2.0.1'
				}
				"""
			).indented()
		).run().expect(
			"""
			build.gradle:2: Error: This version of the Liftoff adapter is incompatible with Bidapp SDK versions below 2.0.2. Please update your Bidapp SDK version. [OutdatedVersion]
			    implementation 'io.bidapp:sdk:1.9.9'
			                   ~~~~~~~~~~~~~~~~~~~~~
			build.gradle:3: Error: This version of the Liftoff adapter is incompatible with Bidapp SDK versions below 2.0.2. Please update your Bidapp SDK version. [OutdatedVersion]
			    implementation 'io.bidapp:sdk:2.0.1'
			                   ~~~~~~~~~~~~~~~~~~~~~
			2 errors, 0 warnings
			"""
		)
	}

	/**
	 * Version 2.0.2 equals the limit and is not flagged. The dynamic '+' version, the
	 * testImplementation configuration and another group's artifact are also expected to produce
	 * no report.
	 */
	fun testOtherDependenciesAreLeftAlone() {
		lint().allowMissingSdk().files(
			gradle(
				"""
				dependencies {
				    implementation 'io.bidapp:sdk:2.0.2'
				    api 'io.bidapp:sdk:+'
				    testImplementation 'io.bidapp:sdk:1.9.9'
				    compile 'io.other:sdk:1.0.0'
				}
				"""
			).indented()
		).run().expectClean()
	}

	fun testServiceLoaderFindsRegistry() {
		// single() fails the test if the registry is registered as a service provider zero times
		// or more than once.
		val registry = ServiceLoader.load(IssueRegistry::class.java).filterIsInstance<io.dradetix.lint.checks.CustomIssueRegistry>().single()
		assertTrue(OutdatedVersionDetector.ISSUE in registry.issues)
	}
}
