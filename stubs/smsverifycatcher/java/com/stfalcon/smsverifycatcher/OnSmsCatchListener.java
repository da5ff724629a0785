/*
 * Small stand-in for the SMS-verification library's listener (the library itself is not served).
 * Written from what the app's callers use: Otp_Genrater and Forget_Password_OTP.
 */
package com.stfalcon.smsverifycatcher;

/** Told about each incoming SMS while a {@link SmsVerifyCatcher} is listening. */
public interface OnSmsCatchListener<T> {
    void onSmsCatch(T message);
}
