/*
 * Maps token request outcomes onto the error callbacks of a resource handler. A generic error
 * becomes an authentication failure, an invalid request a bad request, and scope, grant type and
 * unauthorized client errors their matching callbacks. A not-authenticated error uses the
 * handler's retry flag: the first occurrence is only recorded and a later one is reported. Invalid
 * grant and too many PIN failures are not supported and throw.
 */
package com.mirovel.mobile.sdk.android.library.handlers;

public class ResourceTokenRequestHandler<T extends MirovelErrorResourceHandler> implements MirovelTokenRequestHandler {

  private final T resourceHandler;







  public ResourceTokenRequestHandler(T resourceHandler) {
    this.resourceHandler = resourceHandler;
  }

  /**
   * Success makes no callback on the resource handler.
   */
  @Override
  public void requestSuccess() {

  }

  @Override
  public void requestError() {
    resourceHandler.resourceCallErrorAuthenticationFailed();
  }

  @Override
  public void requestErrorInvalidRequest() {
     resourceHandler.resourceCallBadRequest();

  }

  @Override
  public void requestErrorNotAuthenticated() {
      // The first not-authenticated error only sets the flag; once it is already set, the handler
      // is told the client is unauthorized. The flag stays set afterwards and is not cleared here.
      if (this.resourceHandler.isRetry())
      {
        this.resourceHandler.getUnauthorizedClient();
      }
      this.resourceHandler.setRetry(true);
  }

  @Override
  public void requestErrorInvalidGrant(int remainingAttempts) {

    // Throws UnsupportedOperationException instead of calling the resource handler, as does
    // requestErrorTooManyPinFailures; these outcomes must not be routed through this class.
    throw new UnsupportedOperationException(decodeString((byte) decodeCounter, (byte) decodeCounter, (byte) decodeCounter).intern());

  }

  @Override
  public void requestErrorTooManyPinFailures() {

    throw new UnsupportedOperationException(decodeString((byte) decodeCounter, (byte) decodeCounter, (byte) decodeCounter).intern());
  }

  @Override
  public void requestErrorUnauthorizedClient() {
    this.resourceHandler.getUnauthorizedClient();
  }

  @Override
  public void requestErrorInvalidScope() {
    this.resourceHandler.getScopeError();
  }

  @Override
  public void requestErrorInvalidGrantType() {
    this.resourceHandler.getInvalidGrantType();
  }

  private static int decodeCounter = 0;
  private final static byte[] stringKeyBytes = {0x12, (byte)0x88, (byte)0xFF, 0x40, (byte)0xDF, (byte)0xFB, 0x54, (byte)0xB0, 0x01, (byte)0xFC, 0x00, 0x0A, 0x07, (byte)0xF6, 0x07, 0x45, (byte)0xB7, (byte)0xFB, 0x4E, (byte)0xAC, 0x0C, (byte)0xFF, (byte)0xF6, 0x53, (byte)0xBA, (byte)0xFA, (byte)0xFD, (byte)0xF8, };

  // Rebuilds an obfuscated string from the byte table by running differences.
  private static String decodeString(int key, int mask, int n) {
    int stringLength = 25 - n * 4;
    byte[] keyBytes = stringKeyBytes;
    int value = mask * 4 + 78;
    int position = 3 - key * 3;
    byte[] c = new byte[stringLength];
    int last = stringLength - 1;
    int i;
    if (keyBytes == null) {
      i = 0;
      value = position - value;
    } else {
      i = 0;
    }
    while (true) {
      c[i] = (byte) value;
      position++;
      if (i == last) {
        return new String(c, 0);
      }
      i++;
      value -= keyBytes[position];
    }
  }
}
