// Stand-in for the iFlytek speech SDK's com.iflytek.cloud.ErrorCode (result codes of the synthesizer).
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
    /** the text-to-speech engine could not be started */
    public static final int ERROR_ENGINE = -1;
}
