// Stand-in for the iFlytek speech SDK's com.iflytek.cloud.SynthesizerListener (the app passes none: a type only).
package com.iflytek.cloud;

public interface SynthesizerListener {
}
