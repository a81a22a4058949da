// Stand-in for the Tencent XG push SDK: a notification the SDK showed (the stand-in shows none).
package com.tencent.android.tpush;

public class XGPushShowedResult {
}
