/*
 * Receives enrollment outcomes: success, unavailability, an exception, and distinct rejection
 * reasons such as invalid credentials, invalid transaction or an existing enrollment.
 */
package com.mirovel.mobile.sdk.android.library.handlers;

public interface MirovelMobileAuthEnrollmentHandler {
  void enrollmentSuccess();

  void enrollmentNotAvailable();

  void enrollmentAuthenticationError();

  void enrollmentError();

  void enrollmentException(Exception exception);

  void enrollmentInvalidClientCredentials();

  void enrollmentInvalidTransaction();

  void enrollmentDeviceAlreadyEnrolled();

  void enrollmentUserAlreadyEnrolled();

  void enrollmentInvalidRequest();
}
