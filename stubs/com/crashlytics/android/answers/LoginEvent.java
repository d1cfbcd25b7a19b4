// Stand-in for the Answers SDK (Crashlytics), which is not served: the login event that
// Answers.logLogin logs.
package com.crashlytics.android.answers;

public class LoginEvent {
}
