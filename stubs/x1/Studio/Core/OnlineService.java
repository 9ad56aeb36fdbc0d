/*
 * Stand-in for the camera SDK (x1.Studio.Core.OnlineService) and the cameras behind it, which
 * cannot be had here. The cameras and their data come from cameras.properties beside this file.
 * Every command is logged with its arguments (tag "OnlineService"); callbacks go to the callback
 * set last, on the main looper. A video call sends made-up YUV420 frames until it is closed.
 */
package x1.Studio.Core;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public class OnlineService {

    private static final String TAG = "OnlineService";
    private static final int FRAME_INTERVAL = 200;
    private static final int SD_FILE_CHUNK = 256 * 1024;
    private static OnlineService instance;

    private final Map<String, Camera> cameras = new LinkedHashMap<String, Camera>();
    private final Map<String, Call> calls = new HashMap<String, Call>();
    private IVideoDataCallBack callBack;
    private Call lastVideoCall;
    private int nextId = 1;
    private FileOutputStream avi;
    private boolean aviVideo, aviAudio;

    private static class Camera {
        String devid, video, audio;
        int hkid;
        Map<Integer, Map<String, String>> info = new HashMap<Integer, Map<String, String>>();
        Map<String, String> state = new LinkedHashMap<String, String>();
    }

    private static class Call {
        String id;
        int width, height, frame;
        byte[] yuv;
        long bytesLeft = -1;
    }

    private OnlineService() {
        Properties data = new Properties();
        try {
            InputStream in = OnlineService.class.getResourceAsStream("cameras.properties");
            data.load(in);
            in.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (String devid : data.getProperty("cameras").split(",")) {
            Camera camera = new Camera();
            camera.devid = devid;
            camera.hkid = Integer.parseInt(data.getProperty(devid + ".hkid"));
            camera.video = data.getProperty(devid + ".video");
            camera.audio = data.getProperty(devid + ".audio");
            for (int code = 201; code <= 207; code++) {
                camera.info.put(code, parse(data.getProperty(devid + "." + code, "")));
            }
            cameras.put(devid, camera);
        }
    }

    public static synchronized OnlineService getInstance() {
        if (instance == null) {
            instance = new OnlineService();
        }
        return instance;
    }

    private static Map<String, String> parse(String text) {
        Map<String, String> pairs = new LinkedHashMap<String, String>();
        for (String item : text.split(";")) {
            int index = item.indexOf('=');
            if (index > 0) {
                pairs.put(item.substring(0, index), item.substring(index + 1));
            }
        }
        return pairs;
    }

    private void log(String command, Object... args) {
        Log.i(TAG, command + " " + Arrays.toString(args));
    }

    private Camera byHkid(int hkid) {
        for (Camera camera : cameras.values()) {
            if (camera.hkid == hkid) {
                return camera;
            }
        }
        return null;
    }

    private int setState(Camera camera, String key, Object value) {
        if (camera == null) {
            return -1;
        }
        camera.state.put(key, String.valueOf(value));
        return 0;
    }

    private void post(Runnable runnable, long delay) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delay);
    }

    public void setCallBackData(IVideoDataCallBack callBack) {
        log("setCallBackData", callBack);
        this.callBack = callBack;
    }

    public void regionVideoDataServer() {
        log("regionVideoDataServer");
    }

    public void refreshLanEX() {
        log("refreshLanEX");
        for (final Camera camera : cameras.values()) {
            post(new Runnable() {
                @Override
                public void run() {
                    callBack.OnCallbackFunForLanDate(camera.devid, camera.video, camera.hkid, 0, 1,
                            camera.audio);
                }
            }, 0);
        }
    }

    public String callLanVideo(String devid, int hkid, String videoType, int channel, int stream,
                               String audioType) {
        log("callLanVideo", devid, hkid, videoType, channel, stream, audioType);
        return startCall(byHkid(hkid), stream, -1);
    }

    public String callWanVideo(String devid, String videoType, int channel, int stream,
                               String audioType) {
        log("callWanVideo", devid, videoType, channel, stream, audioType);
        return startCall(cameras.get(devid), stream, -1);
    }

    /** Plays a recording of the camera's card: frames until its bytes are sent, then size -1. */
    public String callLanSdFile(int hkid, String fileName) {
        log("callLanSdFile", hkid, fileName);
        Camera camera = byHkid(hkid);
        if (camera == null || camera.info.get(207).get(fileName) == null) {
            return null;
        }
        return startCall(camera, 0, Long.parseLong(camera.info.get(207).get(fileName)));
    }

    private String startCall(Camera camera, int stream, long fileBytes) {
        if (camera == null) {
            return null;
        }
        final Call call = new Call();
        call.id = "call" + nextId++;
        call.width = stream == 1 ? 1920 : 1280;
        call.height = stream == 1 ? 1080 : 720;
        call.bytesLeft = fileBytes;
        call.yuv = new byte[call.width * call.height * 3 / 2];
        for (int i = 0; i < call.width * call.height; i++) {
            call.yuv[i] = (byte) (i % call.width * 255 / call.width);
        }
        Arrays.fill(call.yuv, call.width * call.height, call.yuv.length, (byte) 128);
        calls.put(call.id, call);
        lastVideoCall = call;
        post(new Runnable() {
            @Override
            public void run() {
                if (calls.get(call.id) != call) {
                    return;
                }
                if (call.bytesLeft == 0) {
                    calls.remove(call.id);
                    callBack.OnCallbackFunForDataServer(call.id, null, call.width, call.height, -1, 0);
                    return;
                }
                int size = call.yuv.length;
                if (call.bytesLeft > 0) {
                    size = (int) Math.min(call.bytesLeft, SD_FILE_CHUNK);
                    call.bytesLeft -= size;
                }
                int row = call.frame++ * 8 % call.height;
                Arrays.fill(call.yuv, row * call.width, (row + 8) * call.width,
                        (byte) (call.frame * 37));
                if (avi != null && aviVideo && call == lastVideoCall) {
                    writeAviChunk("00dc", call.yuv);
                    if (aviAudio) {
                        writeAviChunk("01wb", new byte[1600]);
                    }
                }
                callBack.OnCallbackFunForDataServer(call.id, ByteBuffer.wrap(call.yuv), call.width,
                        call.height, size, 0);
                post(this, FRAME_INTERVAL);
            }
        }, FRAME_INTERVAL);
        return call.id;
    }

    public void closeLanVideo(String callId) {
        log("closeLanVideo", callId);
        calls.remove(callId);
    }

    public void closeWanVideo(String devid, String callId) {
        log("closeWanVideo", devid, callId);
        calls.remove(callId);
    }

    private String audioId(Camera camera, String kind) {
        return camera == null ? null : kind + nextId++;
    }

    public String callLanAudioSay(int hkid, String audioType) {
        log("callLanAudioSay", hkid, audioType);
        return audioId(byHkid(hkid), "say");
    }

    public String callWanAudioSay(String devid, String audioType) {
        log("callWanAudioSay", devid, audioType);
        return audioId(cameras.get(devid), "say");
    }

    public void closeLanAudioSay(String sayId) {
        log("closeLanAudioSay", sayId);
    }

    public void closeWanAudioSay(String devid, String sayId) {
        log("closeWanAudioSay", devid, sayId);
    }

    public String callLanAudioListen(int hkid, String audioType) {
        log("callLanAudioListen", hkid, audioType);
        return audioId(byHkid(hkid), "listen");
    }

    public String callWanAudioListen(String devid, String audioType) {
        log("callWanAudioListen", devid, audioType);
        return audioId(cameras.get(devid), "listen");
    }

    public void closeLanAudio(String audioId) {
        log("closeLanAudio", audioId);
    }

    public void closeWanAudio(String devid, String audioId) {
        log("closeWanAudio", devid, audioId);
    }

    public void setPlayAudio(boolean play) {
        log("setPlayAudio", play);
    }

    /** YUV420 planar to RGB pixels, three bytes each (R, G, B). */
    public void sccYuv2Rgb(byte[] yuv, byte[] rgb, int width, int height) {
        int uStart = width * height, vStart = uStart + uStart / 4;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = (yuv[y * width + x] & 0xff) - 16;
                int uv = y / 2 * (width / 2) + x / 2;
                int d = (yuv[uStart + uv] & 0xff) - 128, e = (yuv[vStart + uv] & 0xff) - 128;
                int i = (y * width + x) * 3;
                rgb[i] = (byte) clamp((298 * c + 409 * e + 128) >> 8);
                rgb[i + 1] = (byte) clamp((298 * c - 100 * d - 208 * e + 128) >> 8);
                rgb[i + 2] = (byte) clamp((298 * c + 516 * d + 128) >> 8);
            }
        }
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : value > 255 ? 255 : value;
    }

    /** The current frame as a JPEG file, or null when no frame has arrived. */
    private Bitmap saveFrame(String path, String fileName) {
        if (lastVideoCall == null || lastVideoCall.frame == 0) {
            return null;
        }
        Call call = lastVideoCall;
        byte[] rgb = new byte[call.width * call.height * 3];
        sccYuv2Rgb(call.yuv, rgb, call.width, call.height);
        int[] colors = new int[call.width * call.height];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = 0xff000000 | (rgb[i * 3] & 0xff) << 16 | (rgb[i * 3 + 1] & 0xff) << 8
                    | rgb[i * 3 + 2] & 0xff;
        }
        Bitmap bitmap = Bitmap.createBitmap(colors, call.width, call.height, Bitmap.Config.ARGB_8888);
        try {
            FileOutputStream out = new FileOutputStream(path + fileName);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
        } catch (IOException e) {
            return null;
        }
        return bitmap;
    }

    public void capture(String path, String fileName) {
        log("capture", path, fileName);
        final int result = saveFrame(path, fileName) == null ? -1 : 0;
        post(new Runnable() {
            @Override
            public void run() {
                callBack.OnCallbackFunForRegionMonServer(result);
            }
        }, 0);
    }

    public Bitmap captruePreset(String path, String fileName) {
        log("captruePreset", path, fileName);
        return saveFrame(path, fileName);
    }

    /** Opens the recording: the frames go to it as AVI chunks, "00dc" video and "01wb" audio. */
    public void initAviInfo(int videoType, int frameRate, int audioType, String path,
                            String fileName) {
        log("initAviInfo", videoType, frameRate, audioType, path, fileName);
        try {
            avi = new FileOutputStream(path + fileName);
        } catch (IOException e) {
            avi = null;
        }
    }

    private void writeAviChunk(String id, byte[] data) {
        try {
            avi.write(id.getBytes());
            avi.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(data.length).array());
            avi.write(data);
        } catch (IOException e) {
            Log.e(TAG, "avi", e);
        }
    }

    public void aviRecordVideo() {
        log("aviRecordVideo");
        aviVideo = true;
    }

    public void aviRecordAudio() {
        log("aviRecordAudio");
        aviAudio = true;
    }

    public void stopRecordClose() {
        log("stopRecordClose");
        aviVideo = false;
        aviAudio = false;
        try {
            if (avi != null) {
                avi.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "avi", e);
        }
        avi = null;
    }

    public int doLanVideoReversal(int hkid, short type) {
        log("doLanVideoReversal", hkid, type);
        return setState(byHkid(hkid), "reversal" + type, "on");
    }

    public int doWanVideoReversal(String devid, short type) {
        log("doWanVideoReversal", devid, type);
        return setState(cameras.get(devid), "reversal" + type, "on");
    }

    public int setLanPTZ(int hkid, int direction, int speed) {
        log("setLanPTZ", hkid, direction, speed);
        return setState(byHkid(hkid), "ptz", direction);
    }

    public int setWanPTZ(String devid, int direction, int speed) {
        log("setWanPTZ", devid, direction, speed);
        return setState(cameras.get(devid), "ptz", direction);
    }

    /** Operation 1 stores the position under the preset, 2 turns to it. */
    public int setLanPreset(int hkid, int position, int operation) {
        log("setLanPreset", hkid, position, operation);
        return preset(byHkid(hkid), position, operation);
    }

    public int setWanPreset(String devid, int position, int operation) {
        log("setWanPreset", devid, position, operation);
        return preset(cameras.get(devid), position, operation);
    }

    private int preset(Camera camera, int position, int operation) {
        if (camera != null && operation == 2) {
            return setState(camera, "ptz", "preset" + position);
        }
        return setState(camera, "preset" + position, "set");
    }

    public int setLanAlarmSensitivity(String devid, int hkid, int sens, int channel) {
        log("setLanAlarmSensitivity", devid, hkid, sens, channel);
        return setSysInfo(byHkid(hkid), 205, "sens=" + sens);
    }

    public int setWanAlarmSensitivity(String devid, int sens, int channel) {
        log("setWanAlarmSensitivity", devid, sens, channel);
        return setSysInfo(cameras.get(devid), 205, "sens=" + sens);
    }

    public int setLocalDevTime(int hkid) {
        log("setLocalDevTime", hkid);
        return setState(byHkid(hkid), "time", System.currentTimeMillis());
    }

    public int setWanDevTime(String devid) {
        log("setWanDevTime", devid);
        return setState(cameras.get(devid), "time", System.currentTimeMillis());
    }

    /** The camera's "key=value;key=value" answer to a query, or null for an unknown camera. */
    public String getLanSysInfo(int code, String devid) {
        log("getLanSysInfo", code, devid);
        Camera camera = cameras.get(devid);
        if (camera == null) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> pair : camera.info.get(code).entrySet()) {
            text.append(text.length() == 0 ? "" : ";").append(pair.getKey()).append('=')
                    .append(pair.getValue());
        }
        return text.toString();
    }

    public int setLanSysInfo(int code, String devid, String data) {
        log("setLanSysInfo", code, devid, data);
        return setSysInfo(cameras.get(devid), code, data);
    }

    private int setSysInfo(Camera camera, int code, String data) {
        if (camera == null) {
            return -1;
        }
        camera.info.get(code).putAll(parse(data));
        return 0;
    }
}
