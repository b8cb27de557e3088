package com.gh.ts;

import com.iflytek.cloud.InitListener;

/**
 * Init callback for the speech SDK that keeps a reference to its GhReceiverDo.
 */
class GhReceiverDo$1 implements InitListener {
    final GhReceiverDo this$0;

    GhReceiverDo$1(GhReceiverDo outer) {
        this.this$0 = outer;
    }

    @Override
    public void onInit(int code) {
    }
}
