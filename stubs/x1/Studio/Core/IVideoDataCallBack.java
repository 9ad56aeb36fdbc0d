/*
 * Stand-in for the camera SDK's callback interface (x1.Studio.Core), which cannot be had here:
 * the seven callbacks that the app's screens implement.
 */
package x1.Studio.Core;

import java.nio.ByteBuffer;

public interface IVideoDataCallBack {

    void OnCallbackFunForDataServer(String CallId, ByteBuffer Buf, int mFrameWidth,
                                    int mFrameHeight, int mEncode, int mTime);

    void OnCallbackFunForUnDecodeDataServer(String CallId, byte[] Buf, int mFrameWidth,
                                            int mFrameHeight, int mEncode, int mTime, int mFream);

    void OnCallbackFunForLanDate(String devid, String devType, int hkid, int channal, int stats,
                                 String audioType);

    void OnCallbackFunForRegionMonServer(int iFlag);

    void OnCallbackFunForComData(int Type, int Result, int AttachValueBufSize, String AttachValueBuf);

    void OnCallbackFunForGetItem(byte[] byteArray, int result);

    void OnCallbackFunForIPRateData(String Ip);
}
