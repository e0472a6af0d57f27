/*
 * Turns Flutter method calls for a Bluetooth charging device into EquipmentManager commands, and
 * turns the SDK's answers into JSON text replies. Each public method reads its arguments from the
 * MethodCall, often after a hasArgument check, then calls one operation on the EquipmentManager
 * singleton with an anonymous callback. The reply is built inside that callback, so it usually
 * arrives after the method has returned. Replies go to the MethodChannel.Result through success,
 * to an EventChannel.EventSink through postResult (which moves to the main looper), or to both.
 * Several commands first compare the manager's connection state with
 * BluetoothGatt.STATE_CONNECTED, and the scan and connect paths stop scanning before they start or
 * connect.
 */
package app.bridge;

import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ixreno.common.sdk.equipment.BookInfo;
import com.ixreno.common.sdk.equipment.DeviceInfo;
import com.ixreno.common.sdk.equipment.DeviceParamsInfo;
import com.ixreno.common.sdk.equipment.Equipment;
import com.ixreno.common.sdk.equipment.EquipmentConfig;
import com.ixreno.common.sdk.equipment.EquipmentInfo;
import com.ixreno.common.sdk.equipment.log.ChargingHistoryInfo;
import com.ixreno.common.sdk.equipment.log.CurrentInfo;
import com.ixreno.common.sdk.equipment.log.DeviceUsageInfo;
import com.ixreno.common.sdk.equipment.log.ErrorLogInfo;
import com.ixreno.common.sdk.equipment.log.LogInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import callback.ActionCallback;
import callback.BookCallback;
import callback.DeviceInfoCallback;
import callback.DeviceParamsCallback;
import callback.EquipmentConfigCallback;
import callback.EquipmentInfoCallback;
import callback.ErrorConfigCallback;
import callback.LogCallback;
import callback.MaxCurrentCallback;
import callback.WifiCallback;

import lookup.ChannelLookup;

import ble.equipment.EquipmentManager;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.Gson;

import com.google.gson.reflect.TypeToken;

/**
 * Bridges page requests to EquipmentManager. Replies are JSON strings sent either straight through
 * the MethodChannel.Result or posted to the main thread through an EventChannel.EventSink. Most
 * results arrive later in SDK callbacks, and many failure paths reply with nothing.
 */
public class BleSdkOpenHandler {

    /**
     * Holds the request and result of the last method that assigns them. Each method also takes
     * parameters with these same names, and those parameters shadow the fields. So every
     * callback.success call in the class answers the current call's own Result, not the one held
     * here.
     */
    private MethodCall request;
    private MethodChannel.Result callback;
    HashMap<String, MethodChannel.Result> pendingCallbacks = new HashMap<>();

    /**
     * 读取故障码开关配置
     */
    public void readErrorConfig(MethodCall request, MethodChannel.Result callback, EventChannel.EventSink responder) {
        Log.d("BleSdkOpenHandler", "readEquipmentERRConfig: ");
        // Asks the device for its fault-code switch table. Nothing is replied from this line; any
        // reply comes later from onErrorConfig and goes only to callback.
        EquipmentManager.getInstance().requestErrorConfig(new ErrorConfigCallback() {
            @Override
            public void onErrorConfig(Map<Integer, Integer> map) {
                Log.d("BleSdkOpenHandler", "successEquipmentErrConfig: ");
                JSONObject json = new JSONObject();


                JSONObject getErrConfig = new JSONObject();
                JSONObject getErrConfigData = new JSONObject();
                try {
                    // A null or empty map gives no reply at all, because callback.success sits
                    // inside this check. Any exception thrown in the block is caught below and
                    // also leaves the call unanswered, for example a null key or value that fails
                    // to unbox into int.
                    if (map != null && map.size() > 0) {
                        for (Map.Entry<Integer, Integer> item : map.entrySet()) {
                            int key = item.getKey();
                            int state = item.getValue();

                            // Codes whose lookup message is the text 未知 are dropped from the
                            // reply. For example, if the device reports {2:1, 5:0} and code 5
                            // looks up as 未知, the reply holds only "2":1. Keys are turned into
                            // strings because JSON object keys must be strings.
                            String msg = ChannelLookup.fromCode(key).getMessage();
                            Log.d("BleSdkOpenHandler", "key = " + key + ", state = " + state + ", msg = " + msg);
                            if (!msg.equals("未知")) {
                                getErrConfig.put(String.valueOf(key), state);

                            }
                        }
                        // The inner object is stored as a string, not as a nested object, so the
                        // page has to decode twice. The example above arrives as
                        // {"getErrConfig":"{\"2\":1}"}.
                        json.put("getErrConfig", getErrConfig.toString());
                        callback.success(json.toString());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String s) {
                // Failure is only logged, and callback gets no error reply from this method.
                Log.d("BleSdkOpenHandler", "read error config fail, s = " + s);

            }
        });
    }

    /**
     * 已连接时断开设备，否则重新扫描
     */
    public void resetBluetooth(MethodCall request, MethodChannel.Result callback, Equipment equipment) {
        this.request = request;
        this.callback = callback;
        // When connected, the given equipment is disconnected and no scan is started. Otherwise
        // the scan is stopped and then started. The stored Result is not answered on either
        // branch.
        if (EquipmentManager.getInstance().getConnectionState() == BluetoothGatt.STATE_CONNECTED){
            EquipmentManager.getInstance().disconnectEquipment(equipment);
        }else{
            EquipmentManager.getInstance().stopScan();
            EquipmentManager.getInstance().startScan();
        }
    }

    /**
     * 获取蓝牙列表
     */
    public void scanBluetoothList(MethodCall request, final MethodChannel.Result callback) {
        // The Result is kept in the field and not answered here.
        this.request = request;
        this.callback = callback;
        Log.d("BleSdkOpenHandler", "******** scanBluetoothList 1 ********");
        // The same stop-then-start order as resetBluetooth. Results come back through the SDK,
        // not through callback.
        EquipmentManager.getInstance().stopScan();
        EquipmentManager.getInstance().startScan();
    }

    /**
     * Sends a result string on the event sink from the main thread. Each call makes a new Handler
     * bound to the main looper, and post returns at once, so the string goes out later, after the
     * caller has moved on. The null check runs inside the posted task, so a null sink drops the
     * result without throwing.
     */
    public void postResult(EventChannel.EventSink responder, String result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (responder != null) {
                    responder.success(result);
                }
            }
        });
    }
    /**
     * 设置控制器类型
     */
    public void setControllerType(MethodCall request, MethodChannel.Result callback, EventChannel.EventSink responder) {
        this.request = request;
        this.callback = callback;
        // Without controllerType nothing is sent, and neither the Result nor the sink hears back.
        if (request.hasArgument("controllerType")) {
            // The argument must be boxed as Integer. A Long or Double value throws
            // ClassCastException before any config is built.
            int controllerType = request.argument("controllerType");
            Log.d("BleSdkOpenHandler", "controllerType: " + controllerType);

            EquipmentConfig equipmentConfig = new EquipmentConfig();
            equipmentConfig.setType(controllerType);
            EquipmentManager.getInstance().saveEquipmentConfig(equipmentConfig, new EquipmentConfigCallback() {
                @Override
                public void onEquipmentConfig(EquipmentConfig equipmentConfig) {
                    // 返回结果
                    JSONObject json = new JSONObject();

                    try {
                        // On success the same JSON goes to the Result and, through postResult, to
                        // the event sink. The value echoed is the requested controllerType taken
                        // from the outer scope, not the type in the returned config. For example,
                        // a request of 3 replies {"code":0,"controllerType":3}.
                        json.put("code", 0);
                        json.put("controllerType", controllerType);
                        callback.success(json.toString());
                        postResult(responder, json.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String s) {
                    JSONObject json = new JSONObject();
                    try {
                        // Failure reaches only the event sink, as {"controllerType":-1} with no
                        // code key. The Result is not answered on this path.
                        json.put("controllerType", -1);
                        postResult(responder, json.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 设置设备预约时段信息
     */
    public void setDeviceBookInfo(MethodCall request, MethodChannel.Result callback, EventChannel.EventSink responder) {
        // The cast to Object makes String.valueOf pick its Object overload. With the generic
        // argument alone, the compiler infers the char[] overload, which would throw
        // ClassCastException for a String. An absent books value logs as null.
        Log.d("BleSdkOpenHandler", "setDeviceBookInfo===============" + String.valueOf((Object) request.argument("books")));
        // All three arguments must be present. If any one is absent, nothing is sent and no reply
        // is given.
        if (request.hasArgument("books") && request.hasArgument("timeZone") && request.hasArgument("timestamp")) {
            Gson jsonHelper = new Gson();

            // books is a JSON array in text form, not a list. It is parsed with Gson into BookData
            // objects through a TypeToken, because the element type of a generic List is erased at
            // runtime.
            String jsonStr = request.argument("books");
            int timeZone = request.argument("timeZone");
            // The timestamp must be a boxed Long. A timestamp that arrives as Integer throws
            // ClassCastException here, before anything is sent.
            long timestamp = request.argument("timestamp");


            Log.d("BleSdkOpenHandler", "timeZone===============" + timeZone);
            Log.d("BleSdkOpenHandler", "timestamp===============" + timestamp);
            List<BookInfo.BookData> fromJson = jsonHelper.fromJson(jsonStr, new TypeToken<List<BookInfo.BookData>>() {}.getType());

            // Serialising the parsed list again shows in the log which fields Gson actually
            // matched. Gson skips fields in the text that BookData does not declare.
            Log.d("BleSdkOpenHandler", "jsonStr===============" + jsonHelper.toJson(fromJson));
            BookInfo bookInfo = new BookInfo(timeZone, timestamp, fromJson);
            EquipmentManager.getInstance().sendBookInfo(bookInfo, new BookCallback() {
                @Override
                public void onBookInfo(BookInfo bookInfo) {
                    Log.d("BleSdkOpenHandler", "success setDeviceBookInfo");
                    JSONObject json = new JSONObject();
                    List<BookInfo.BookData> bookDataList = new ArrayList<>();
                    List<BookInfo.BookData> bookDataList1 = bookInfo.getBookDataList();
                    try {
                        // Each returned entry is rebuilt from five getters, so the reply lists
                        // only type, customize, startTime, endTime and state for each booking, in
                        // the order the device gave them. A null list from getBookDataList throws
                        // in the loop, the exception is caught below, and no reply is sent.
                        for (BookInfo.BookData bookData : bookDataList1) {
                            bookDataList.add(new BookInfo.BookData(bookData.getType(), bookData.getCustomize(), bookData.getStartTime(), bookData.getEndTime(), bookData.getState()));
                        }

                        Gson jsonHelper = new Gson();

                        // 将列表转换为 JSON 字符串
                        String jsonArray = jsonHelper.toJson(bookDataList);

                        Log.d("BleSdkOpenHandler", jsonArray);

                        // The array is stored as a string under books, so the page gets something
                        // like {"books":"[{...}]"} and must decode the inner text again.
                        json.put("books", jsonHelper.toJson(bookDataList));
                        callback.success(json.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onFailure(String s) {
                    JSONObject json = new JSONObject();
                    try {
                        // Failure does answer the Result here, with code 1 and the SDK's message.
                        // The event sink plays no part in this method's replies.
                        json.put("code", 1);
                        json.put("msg", s);
                        callback.success(json.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 设置设备最大电流
     */
    public void setDeviceMaxCurrent(MethodCall request, MethodChannel.Result callback, EventChannel.EventSink responder) {
        Log.d("BleSdkOpenHandler", "setDeviceMaxCurrent===============");
        // Without maxCurrent nothing is sent and no reply follows.
        if (request.hasArgument("maxCurrent")) {
            // The argument must be an Integer. Any other boxed type throws ClassCastException
            // before the value is sent.
            int maxCurrent = request.argument("maxCurrent");
            Log.d("BleSdkOpenHandler", "2.0.24012901");
            Log.d("BleSdkOpenHandler", "setDeviceMaxCurrent===============" + maxCurrent);

            EquipmentManager.getInstance().sendMaxCurrent(maxCurrent, new MaxCurrentCallback() {
                @Override
                public void onMaxCurrent(int i) {
                    Log.d("BleSdkOpenHandler", "success setDeviceMaxCurrent");
                    JSONObject json = new JSONObject();
                    try {
                        // The reply carries i, the value the SDK passes back, not the local
                        // maxCurrent taken from the request.
                        json.put("maxCurrent", i);
                        callback.success(json.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onFailure(String s) {
                    // Failure is only logged, so the Result stays unanswered on this path.
                    Log.d("BleSdkOpenHandler", "fail setDeviceMaxCurrent" + s);
                }
            });
        }
    }
    /**
     * 设置故障码开关
     */
    public void setErrorConfig(MethodCall request, MethodChannel.Result callback, EventChannel.EventSink responder){
        Log.d("BleSdkOpenHandler", "setEquipmentERRConfig: ");

        Map<Integer, Integer> map = new HashMap<>();

        // nantangSwitch wins when both keys are present. Only the presence of a key is checked,
        // and its value is ignored. With neither key, the empty map fails and nothing is sent.
        boolean nantangSwitch = request.hasArgument("nantangSwitch");
        if (nantangSwitch) {
            Log.d("BleSdkOpenHandler", "nantangSwitchnantangSwitchnantangSwitchnantangSwitchnantangSwitch: ");
            // Every listed code is set to state 1. The nantangSwitch set holds nine codes: 1, 2,
            // 3, 4, 9, 10, 21, 30 and 31. The genericSwitch set below holds four: 2, 14, 21 and
            // 30.
            map.put(1, 1);
            map.put(2, 1);
            map.put(3, 1);
            map.put(4, 1);
            map.put(9, 1);
            map.put(10, 1);
            map.put(21, 1);
            map.put(30, 1);
            map.put(31, 1);
        } else if (request.hasArgument("genericSwitch")) {
            Log.d("BleSdkOpenHandler", "genericSwitchgenericSwitchgenericSwitchgenericSwitchgenericSwitch: ");
            map.put(2, 1);
            map.put(21, 1);
            map.put(14, 1);
            map.put(30, 1);
        }
        // sendErrorConfig is called on every path, including with an empty map when neither switch
        // key was given.
        EquipmentManager.getInstance().sendErrorConfig(map, new ErrorConfigCallback() {
            @Override
            public void onFailure(String s) {
                // Failure is only logged, and callback is not answered.
                Log.d("BleSdkOpenHandler", "set error switch fail, s = " + s);
            }

            @Override
            public void onErrorConfig(Map<Integer, Integer> map) {
                Log.d("BleSdkOpenHandler", "successEquipmentErrConfig");
                JSONObject json = new JSONObject();


                JSONObject getErrConfig = new JSONObject();
                try {
                    if (map != null && map.size() > 0) {

                        for (Map.Entry<Integer, Integer> item : map.entrySet()) {
                            int key = item.getKey();
                            int state = item.getValue();
                            String msg = ChannelLookup.fromCode(key).getMessage();
                            Log.d("BleSdkOpenHandler", "key = " + key + ", state = " + state + ", msg = " + msg);
                            if (!msg.equals("未知")) {
                                getErrConfig.put(String.valueOf(key), state);
                            }
                        }
                        json.put("getErrConfig", getErrConfig.toString());
                        callback.success(json.toString());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 设置用户ID
     */
    public void setUserId(MethodCall request, MethodChannel.Result callback) {
        this.request = request;
        this.callback = callback;
        // Without userId nothing is sent and the Result is not answered.
        if (request.hasArgument("userId")) {
            String userId = request.argument("userId");
            Log.d("BleSdkOpenHandler", userId);

            EquipmentManager.getInstance().sendUserId(userId, new ActionCallback() {
                @Override
                public void onSuccess() {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("code", 0);
                        callback.success(json.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String s) {
                    JSONObject json = new JSONObject();
                    try {
                        // Failure replies code 1 with no msg key, so the SDK's reason does not
                        // reach the page.
                        json.put("code", 1);
                        callback.success(json.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 设置当前时间
     */
    public void setCurrentTime(MethodCall request, MethodChannel.Result callback) {
        if (request.hasArgument("currentTimeMillis")) {
            // The argument must be a boxed Long. The page's value is sent as given, and the device is
            // not asked for its own clock.
            long currentTimeMillis = request.argument("currentTimeMillis");
            Log.d("BleSdkOpenHandler", "currentTimeMillis: " + currentTimeMillis);

            // Success answers {"code":0}. Failure leaves the Result unanswered, because onFailure
            // is empty.
            EquipmentManager.getInstance().sendTime(currentTimeMillis, new ActionCallback() {
                @Override
                public void onSuccess() {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("code", 0);
                        callback.success(json.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(String s) {

                }
            });
        }
    }

    /**
     * 设置时区
     */
    public void setZone(MethodCall request, MethodChannel.Result callback) {
        if (request.hasArgument("zone")) {
            // The argument must be a boxed Integer. The zone number is passed to sendTimeZone without
            // range checks.
            int zone = request.argument("zone");
            Log.d("BleSdkOpenHandler", "zone: " + zone);

            // Same reply rule as setCurrentTime: {"code":0} on success and nothing on failure.
            EquipmentManager.getInstance().sendTimeZone(zone, new ActionCallback() {
                @Override
                public void onSuccess() {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("code", 0);
                        callback.success(json.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(String s) {

                }
            });
        }
    }

    /**
     * 启动充电
     */
    public void turnOnCharging(MethodCall request, MethodChannel.Result callback, Context context) {
        Log.d("BleSdkOpenHandler", "******** turnOnCharging ********");
        this.request = request;
        this.callback = callback;
        // The command is sent only when the manager reports BluetoothGatt.STATE_CONNECTED. Both
        // failure paths answer code 1. The page can tell them apart only by msg, which holds the
        // SDK's text for a refused command and "not connect" when there is no link.
        if (EquipmentManager.getInstance().getConnectionState() == BluetoothGatt.STATE_CONNECTED){
            EquipmentManager.getInstance().startCharging(new ActionCallback() {
                @Override
                public void onSuccess() {
                    JSONObject json3 = new JSONObject();
                    try {
                        json3.put("code", 0);
                        Log.d("BleSdkOpenHandler", "******** startDefaultCharge success ********" + json3.toString());
                        callback.success(json3.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String s) {
                    JSONObject json3 = new JSONObject();
                    try {
                        json3.put("code", 1);
                        json3.put("msg", s);
                        Log.d("BleSdkOpenHandler", "******** startDefaultCharge fail ********" + json3.toString());
                        callback.success(json3.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }else{
            JSONObject json3 = new JSONObject();
            try {
                json3.put("code", 1);
                json3.put("msg", "not connect");
                Log.d("BleSdkOpenHandler", "******** startDefaultCharge not connect ********");
                callback.success(json3.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 解锁
     */
    public void unlock(MethodCall request, MethodChannel.Result callback) {
        this.request = request;
        this.callback = callback;
        // Unlike finishCharging, there is no connection-state check here. buildUnlockPacket ignores
        // the text, which only has to be non-empty.
        EquipmentManager.getInstance().unlock("unlock", new ActionCallback() {
            @Override
            public void onSuccess() {
                JSONObject json = new JSONObject();
                try {
                    json.put("code", 0);
                    callback.success(json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String s) {
                // Failure sends code 1 without msg, unlike turnOnCharging.
                JSONObject json = new JSONObject();
                try {
                    json.put("code", 1);
                    callback.success(json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 更新充电桩充电电量
     */
    public void updateChargingPower(MethodCall request, MethodChannel.Result callback){
        this.request = request;
        this.callback = callback;
        // There is no hasArgument check, and power must be a String holding a decimal number. An
        // absent or null value makes Float.parseFloat throw NullPointerException, and text such as
        // "abc" throws NumberFormatException. Both happen before anything is sent and propagate
        // out of this method. As an example, "7.5" becomes 7.5f.
        String power = request.argument("power");
        Log.d("BleSdkOpenHandler", "updateChargingPower: " + power);
        float powerFloat = Float.parseFloat(power);
        EquipmentManager.getInstance().sendChargingPower(powerFloat, new ActionCallback() {
            @Override
            public void onSuccess() {
                JSONObject json = new JSONObject();
                try {
                    json.put("code", 0);
                    json.put("msg", "updateChargingPower ok");
                    callback.success(json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(String s) {
                JSONObject json = new JSONObject();
                try {
                    json.put("code", 1);
                    // The msg texts are fixed, so the SDK's failure text s is left out of the
                    // failure reply.
                    json.put("msg", "updateChargingPower fail");
                    callback.success(json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 设置功率曲线配置
     */
    public void setPowerCurve(MethodCall request, MethodChannel.Result callback, Context context){
        this.request = request;
        this.callback = callback;
        // All four keys must be present, or nothing is sent and no reply is given.
        if (request.hasArgument("start") && request.hasArgument("end") && request.hasArgument("length") && request.hasArgument("powers")) {
            int start = request.argument("start");
            int end = request.argument("end");
            int length = request.argument("length");
            // The array is sized by length, not by the list. A list shorter than length leaves the
            // tail at 0.0f: length 4 with ["1.5","2"] gives [1.5, 2.0, 0.0, 0.0]. A list longer
            // than length throws ArrayIndexOutOfBoundsException at index length, and an entry that
            // is not a number throws NumberFormatException. Both escape before the connection is
            // checked.
            float[] powers = new float[length];
            List<String> powersFloatArray = request.argument("powers");
            for (int i = 0; i < powersFloatArray.size(); i++) {
                powers[i] = Float.parseFloat(powersFloatArray.get(i));
                Log.d("BleSdkOpenHandler", "" + powers[i]);
            }

            Log.d("BleSdkOpenHandler", "" + start);
            Log.d("BleSdkOpenHandler", "" + end);
            Log.d("BleSdkOpenHandler", "" + length);
            // Concatenating a float[] logs the array's type and identity hash, such as [F@1a2b3c,
            // not its values. The loop above logs each value.
            Log.d("BleSdkOpenHandler", "" + powers);

            String source = request.argument("source");
            if (EquipmentManager.getInstance().getConnectionState() == BluetoothGatt.STATE_CONNECTED){
                // Sent only in state 2. The only difference from setPowerCurveRecord is
                // sendPowerCurve instead of sendPowerCurveRecord.
                EquipmentManager.getInstance().sendPowerCurve(start, end, length, powers, new ActionCallback() {
                    @Override
                    public void onSuccess() {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("code", 0);
                            callback.success(json.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onFailure(String s) {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("code", 1);
                            json.put("msg", s);
                            callback.success(json.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }else{
                JSONObject json = new JSONObject();
                try {
                    json.put("code", 1);
                    json.put("msg", "not connect");
                    callback.success(json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 蓝牙是否已经连接
     */
    public void isBleConnected(MethodCall request, MethodChannel.Result callback) {
        this.request = request;
        this.callback = callback;
        // Answers at once, before returning, from getConnectionState, with no request to the
        // device: code 0 when connected and code 1 otherwise.
        if (EquipmentManager.getInstance().getConnectionState() == BluetoothGatt.STATE_CONNECTED) {
            JSONObject json = new JSONObject();
            try {
                json.put("code", 0);
                json.put("msg", "bleIsConnected ok");
                callback.success(json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            JSONObject json = new JSONObject();
            try {
                json.put("code", 1);
                json.put("msg", "bleIsConnected not");
                callback.success(json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 取消预约
     */
    public void cancelAppointment(MethodCall request, MethodChannel.Result callback) {
        this.request = request;
        this.callback = callback;
        Log.d("BleSdkOpenHandler", "cancelAppointment start cancelAppointment start cancelAppointment start");
        // The command is sent only in connection state 2. On failure, msg carries the SDK's text;
        // outside state 2 it is "not connect".
        if (EquipmentManager.getInstance().getConnectionState() == BluetoothGatt.STATE_CONNECTED){
            EquipmentManager.getInstance().cancelAppointment(new ActionCallback() {
                @Override
                public void onSuccess() {
                    Log.d("BleSdkOpenHandler", "cancelAppointment success cancelAppointment success cancelAppointment success");
                    JSONObject json = new JSONObject();
                    try {
                        json.put("code", 0);
                        callback.success(json.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String s) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("code", 1);
                        json.put("msg", s);
                        callback.success(json.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }else{
            JSONObject json = new JSONObject();
            try {
                json.put("code", 1);
                json.put("msg", "not connect");
                callback.success(json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 启动充电状态监控
     */
    public void startChargingMonitor(MethodCall request, MethodChannel.Result callback){
        Log.d("BleSdkOpenHandler", "chargingMonitorStart: ");
        // Polling is switched on in the manager, and the Result is answered right away with the
        // Integer 0, not a JSON string as most other methods send. The reply does not wait on
        // anything from the device.
        EquipmentManager.getInstance().setPolling(true);
        Log.d("BleSdkOpenHandler", "chargingMonitorStart: end");
        callback.success(0);
    }

    /**
     * 停止充电状态监控
     */
    public void stopChargingMonitor(MethodCall request, MethodChannel.Result callback){
        Log.d("BleSdkOpenHandler", "chargingMonitorStop: ");
        // Mirrors startChargingMonitor: polling is switched off and the Result gets an immediate
        // Integer 0.
        EquipmentManager.getInstance().setPolling(false);
        Log.d("BleSdkOpenHandler", "chargingMonitorStop: end");
        callback.success(0);
    }

    /**
     * 停止蓝牙扫描
     */
    public void stopBluetoothScan(MethodCall request, MethodChannel.Result callback, Equipment equipment) {
        this.request = request;
        this.callback = callback;
        // Only the scan is stopped. The Result gets no reply, and the equipment argument is not
        // touched.
        EquipmentManager.getInstance().stopScan();
    }

    /**
     * 设置设备服务器
     */
    public void setDeviceServer(MethodCall request, MethodChannel.Result callback) {
        Log.d("BleSdkOpenHandler", "setDeviceServer: ");

        // Without server nothing is sent and there is no reply.
        if (request.hasArgument("server")) {
            String deviceServer = request.argument("server");
            Log.d("BleSdkOpenHandler", "server: " + deviceServer);

            EquipmentManager.getInstance().sendDeviceServer(deviceServer, new DeviceInfoCallback() {
                @Override
                public void onDeviceInfo(DeviceInfo deviceInfo) {
                    // Success replies {"code":0} whatever the returned DeviceInfo holds. Its
                    // fields, the server included, are not compared with the value sent.
                    JSONObject json = new JSONObject();
                    try {
                        json.put("code", 0);
                        callback.success(json.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String s) {

                }
            });
        }
    }

    /**
     * 连接蓝牙
     */
    public void connectBluetooth(MethodCall request, MethodChannel.Result callback) {
        this.request = request;
        this.callback = callback;
        Log.d("BleSdkOpenHandler", "******** connectBluetooth 1 ********");
        // Without blueToothName nothing happens. With it, the scan is stopped before
        // connectEquipment is called with the name string, and no reply is sent from here.
        if (request.hasArgument("blueToothName")) {
            String blueToothName = request.argument("blueToothName");
            Log.d("BleSdkOpenHandler", "******** connectBluetooth 1 ********" + blueToothName);
            EquipmentManager.getInstance().stopScan();
            EquipmentManager.getInstance().connectEquipment(blueToothName, null);
        }
    }

    /**
     * 连接WIFI
     */
    public void connectWifi(MethodCall request, EventChannel.EventSink callback) {
        this.request = request;
        // Both ssid and psw are needed. The WiFi outcome is only logged state by state in onState,
        // and no reply or event goes to the page from this method.
        if (request.hasArgument("ssid") && request.hasArgument("psw")) {
            String ssid = request.argument("ssid");
            String psw = request.argument("psw");
            EquipmentManager.getInstance().configureWifi(ssid, psw, new WifiCallback() {
                @Override
                public void onState(int i) {
                    Log.d("BleSdkOpenHandler", "receive value: " + i);
                }

                @Override
                public void onFailure(String s) {
                }
                @Override
                public void onSsid(String ssid) {
                }
            });
        }
    }

    /**
     * 断开WIFI
     */
    public void disconnectWifi(MethodCall request, MethodChannel.Result callback) {
         // Runs two steps in order. The current WiFi state is read first, and only inside that
         // answer, when the state is 2, is sendWifiCommand(2) issued. Any other state, or a failed
         // read, ends with nothing sent, and the Result is not answered on any path.
         EquipmentManager.getInstance().requestWifiState(new WifiCallback(){

             @Override
             public void onState(int i) {
                    Log.d("BleSdkOpenHandler", "disConnectWifi value: " + i);
                    if (i == 2) {
                        // The inner onState parameter i shadows the outer one, so the value logged
                        // there is the state reported back for the command.
                        EquipmentManager.getInstance().sendWifiCommand(2, new WifiCallback() {
                            @Override
                            public void onState(int i) {
                                Log.d("BleSdkOpenHandler", "setConnectWifiState value: " + i);
                            }

                            @Override
                            public void onFailure(String s) {

                            }

                            @Override
                            public void onSsid(String ssid) {

                            }
                        });
                    }
             }
             @Override
             public void onFailure(String s) {
             }
             @Override
             public void onSsid(String ssid) {
             }
         });
    }

    /**
     * 断开蓝牙
     */
    public void disconnectBluetooth(MethodCall request, MethodChannel.Result callback, Equipment equipment) {
        this.request = request;
        this.callback = callback;
        Log.d("BleSdkOpenHandler", "******** disconnectBluetooth 1 ********");
        // Disconnects whatever Equipment object the caller passed. There is no connection-state
        // check and no reply here.
        EquipmentManager.getInstance().disconnectEquipment(equipment);
    }

    /**
     * 设置功率曲线配置记录
     */
    public void setPowerCurveRecord(MethodCall request, MethodChannel.Result callback, Context context){
        this.request = request;
        this.callback = callback;
        if (request.hasArgument("start") && request.hasArgument("end") && request.hasArgument("length") && request.hasArgument("powers")) {
            int start = request.argument("start");
            int end = request.argument("end");
            int length = request.argument("length");
            // Uses the same sizing rule as setPowerCurve. Length 3 with ["10","20","30","40"]
            // throws ArrayIndexOutOfBoundsException on the fourth entry, while ["10"] gives [10.0,
            // 0.0, 0.0].
            float[] powers = new float[length];
            List<String> powersFloatArray = request.argument("powers");
            for (int i = 0; i < powersFloatArray.size(); i++) {
                powers[i] = Float.parseFloat(powersFloatArray.get(i));
                Log.d("BleSdkOpenHandler", "" + powers[i]);
            }
            Log.d("BleSdkOpenHandler", "" + start);
            Log.d("BleSdkOpenHandler", "" + end);
            Log.d("BleSdkOpenHandler", "" + length);
            Log.d("BleSdkOpenHandler", "" + powers);

            String source = request.argument("source");

            if (EquipmentManager.getInstance().getConnectionState() == BluetoothGatt.STATE_CONNECTED){
                // The same guard and reply shape as setPowerCurve, but sent through
                // sendPowerCurveRecord.
                EquipmentManager.getInstance().sendPowerCurveRecord(start, end, length, powers, new ActionCallback() {
                    @Override
                    public void onSuccess() {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("code", 0);
                            callback.success(json.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onFailure(String s) {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("code", 1);
                            json.put("msg", s);
                            callback.success(json.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }else{
                JSONObject json = new JSONObject();
                try {
                    json.put("code", 1);
                    json.put("msg", "not connect");
                    callback.success(json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 停止充电
     */
    public void finishCharging(MethodCall request, MethodChannel.Result callback) {
        this.request = request;
        this.callback = callback;
        // Uses the same three reply shapes as turnOnCharging: code 0, code 1 with the SDK's msg,
        // or code 1 with "not connect" when the link is not up.
        if (EquipmentManager.getInstance().getConnectionState() == BluetoothGatt.STATE_CONNECTED){
            EquipmentManager.getInstance().finishCharging(new ActionCallback() {
                @Override
                public void onSuccess() {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("code", 0);
                        callback.success(json.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String s) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("code", 1);
                        json.put("msg", s);
                        callback.success(json.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }else{
            JSONObject json = new JSONObject();
            try {
                json.put("code", 1);
                json.put("msg", "not connect");
                callback.success(json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 读取服务器配置
     */
    public void getConfigServer(MethodCall request, MethodChannel.Result callback) {
        Log.d("BleSdkOpenHandler", "getConfigServer: ");

        // The server name comes out of the general device-info request. A failure sends nothing
        // back.
        EquipmentManager.getInstance().requestDeviceInfo(new DeviceInfoCallback() {
            @Override
            public void onDeviceInfo(DeviceInfo deviceInfo) {
                JSONObject json = new JSONObject();
                try {
                    // org.json removes a key whose value is null, so a null server replies {}
                    // rather than {"serverName":null}.
                    json.put("serverName", deviceInfo.getDeviceServer());
                    Log.d("BleSdkOpenHandler", "serverName: " + deviceInfo.getDeviceServer());
                    callback.success(json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(String s) {

            }
        });
    }

    /**
     * 读取控制器配置
     */
    public void getControllerConfig(MethodCall request, MethodChannel.Result callback, EventChannel.EventSink responder) {
        this.request = request;
        this.callback = callback;
        EquipmentManager.getInstance().requestEquipmentConfig(new EquipmentConfigCallback() {
            @Override
            public void onEquipmentConfig(EquipmentConfig equipmentConfig) {
                Log.d("BleSdkOpenHandler", "successEquipmentConfig" + equipmentConfig.getType());
                JSONObject json = new JSONObject();
                try {
                    // The reply is the stored type minus one. A type of 3 replies 2, and a type of
                    // 0 replies -1, the same value the failure path sends. setControllerType
                    // stores its argument without this offset.
                    json.put("getControllerConfig", equipmentConfig.getType() - 1);
                    json.put("msg", "getControllerConfig ok");
                    callback.success(json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String s) {
                JSONObject json = new JSONObject();
                try {
                    // Failure replies -1 with no msg key, unlike the success reply.
                    json.put("getControllerConfig", -1);
                    callback.success(json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 读取用户预约时间段信息
     */
    public void getDeviceBookInfo(MethodCall request, MethodChannel.Result callback, EventChannel.EventSink responder) {
        Log.d("BleSdkOpenHandler", "getDeviceBookInfo===============");

        // The book list goes only to the event sink through postResult, and this method does not
        // answer the Result. The rebuilt entries and the string-in-string books value match
        // setDeviceBookInfo's reply.
        EquipmentManager.getInstance().requestBookInfo(new BookCallback(){

            @Override
            public void onBookInfo(BookInfo bookInfo) {
                Log.d("BleSdkOpenHandler", "success getDeviceBookInfo");
                JSONObject json = new JSONObject();
                List<BookInfo.BookData> bookDataList = new ArrayList<>();
                List<BookInfo.BookData> bookDataList1 = bookInfo.getBookDataList();
                try {
                    for (BookInfo.BookData bookData : bookDataList1) {
                        bookDataList.add(new BookInfo.BookData(bookData.getType(), bookData.getCustomize(), bookData.getStartTime(), bookData.getEndTime(), bookData.getState()));
                    }

                    Gson jsonHelper = new Gson();

                    // 将列表转换为 JSON 字符串
                    String jsonArray = jsonHelper.toJson(bookDataList);

                    Log.d("BleSdkOpenHandler", jsonArray);

                    // Time zone and timestamp are logged but left out of the reply.
                    Log.d("BleSdkOpenHandler", bookInfo.getTimeZone() + "");
                    Log.d("BleSdkOpenHandler", bookInfo.getTimestamp() + "");
                    Log.d("BleSdkOpenHandler", "=================================");

                    json.put("books", jsonHelper.toJson(bookDataList));
                    postResult(responder, json.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String s) {

            }
        });
    }

    /**
     * 读取设备日志
     */
    public void getDeviceLog(MethodCall request, MethodChannel.Result callback, EventChannel.EventSink responder) {
        Log.d("BleSdkOpenHandler", "getDeviceLog===============" + String.valueOf((Object) request.argument("logId")) );
        // Without logId nothing is requested and no reply is sent.
        if (request.hasArgument("logId")){
            // The argument must be a boxed Integer. logId selects which log the device returns.
            int logId = request.argument("logId");
            EquipmentManager.getInstance().requestLog(logId, new LogCallback(){

                @Override
                public void onLog(LogInfo logInfo) {
                    Log.d("BleSdkOpenHandler", "success getDeviceLog");
                    JSONObject json = new JSONObject();
                    try {
                        Gson jsonHelper = new Gson();
                        // The casts below serve only the log lines: type 1 is read as
                        // ErrorLogInfo, 2 as ChargingHistoryInfo, 3 as CurrentInfo and 4 as
                        // DeviceUsageInfo. If the object does not match its type, the
                        // ClassCastException is caught and no reply is sent. Any other type skips
                        // the logging but still gets a reply.
                        if(logInfo.getType() == 1){
                            Log.d("BleSdkOpenHandler","错误日志：" + ((ErrorLogInfo) logInfo.getObject()).toString());
                        }
                        if(logInfo.getType() == 2){
                            Log.d("BleSdkOpenHandler","历史日志：" + ((ChargingHistoryInfo) logInfo.getObject()).toString());
                        }
                        if(logInfo.getType() == 3){
                            Log.d("BleSdkOpenHandler","充电记录日志：" + ((CurrentInfo) logInfo.getObject()).toString());
                        }
                        if(logInfo.getType() == 4){
                            Log.d("BleSdkOpenHandler","设备使用情况日志：" + ((DeviceUsageInfo) logInfo.getObject()).toString());
                        }
                        // Gson serialises whatever getObject returns by reflection, and the result
                        // is stored as a string under getLog, so the page decodes twice.
                        json.put("getLog", jsonHelper.toJson(logInfo.getObject()));
                        callback.success(json.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String s) {

                }
            });
        }
    }

    /**
     * 读取设备最大电流
     */
    public void getDeviceMaxCurrent(MethodCall request, MethodChannel.Result callback, EventChannel.EventSink responder) {
        Log.d("BleSdkOpenHandler", "getDeviceMaxCurrent===============");
        // Reads the limit from the device and replies {"maxCurrent":i}, the same shape
        // setDeviceMaxCurrent uses. A failure sends nothing.
        EquipmentManager.getInstance().requestMaxCurrent(new MaxCurrentCallback(){
            @Override
            public void onMaxCurrent(int i) {
                Log.d("BleSdkOpenHandler", "success getDeviceMaxCurrent");
                JSONObject json = new JSONObject();
                try {
                    json.put("maxCurrent", i);
                    callback.success(json.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(String s) {

            }
        });
    }

    public void getDeviceParams(MethodCall request, MethodChannel.Result callback, EventChannel.EventSink responder) {
        Log.d("BleSdkOpenHandler", "getDeviceParams===============");

        // Replies only to the event sink. Unlike getErrConfig and books, deviceParams is a nested
        // object rather than a string, so it arrives as
        // {"deviceParams":{"pileType":...,"voltage":...,"power":...,"current":...}} and needs one
        // decode.
        EquipmentManager.getInstance().requestDeviceParams(new DeviceParamsCallback(){

            @Override
            public void onDeviceParams(DeviceParamsInfo deviceParamsInfo) {
                JSONObject json = new JSONObject();
                JSONObject params = new JSONObject();
                try {
                    Log.d("getDeviceParams", deviceParamsInfo.toString());
                    // If a getter returns a null object, its key is left out of params, because
                    // org.json removes null values on put.
                    params.put("pileType", deviceParamsInfo.getElectricPileType());
                    params.put("voltage", deviceParamsInfo.getRatedVoltage());
                    params.put("power", deviceParamsInfo.getRatedPower());
                    params.put("current", deviceParamsInfo.getRatedCurrent());
                    json.put("deviceParams", params);
                    Log.d("getDeviceParams", json.toString());
                    postResult(responder, json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String s) {

            }
        });
    }

    public void getEquipmentId(MethodCall request, MethodChannel.Result callback, EventChannel.EventSink responder) {
        Log.d("BleSdkOpenHandler", "getEquipmentId");
        // No device request is made: the id is read from the EquipmentInfo singleton. A null id
        // sends nothing to either side. Otherwise the same {"EquipmentId":...} goes to both the
        // event sink and the Result.
        if (EquipmentInfo.getInstance().getEquipmentId() != null){
            Log.d("BleSdkOpenHandler", EquipmentInfo.getInstance().getEquipmentId());
            JSONObject json = new JSONObject();
            try {
                json.put("EquipmentId", EquipmentInfo.getInstance().getEquipmentId());
                postResult(responder, json.toString());
                callback.success(json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    public void getEquipmentInfo(MethodCall request, MethodChannel.Result callback, EventChannel.EventSink responder) {

        // Requests EquipmentInfo from the manager and posts all twelve fields, nested under
        // equipmentInfo, to the event sink only. The Result is not answered, and a failure sends
        // nothing.
        EquipmentManager.getInstance().requestEquipmentInfo(new EquipmentInfoCallback(){

            @Override
            public void onEquipmentInfo(EquipmentInfo equipmentInfo) {
                JSONObject json = new JSONObject();
                JSONObject info = new JSONObject();
                try {
                    info.put("equipmentId", equipmentInfo.getEquipmentId());
                    info.put("equipmentNum", equipmentInfo.getEquipmentNum());
                    info.put("mainControlChip", equipmentInfo.getMainControlChip());
                    info.put("mainControlChipModel", equipmentInfo.getMainControlChipModel());
                    info.put("mainControlHardware", equipmentInfo.getMainControlHardware());
                    info.put("mainControlSoftware", equipmentInfo.getMainControlSoftware());
                    info.put("mcbChipId", equipmentInfo.getMcbChipId());
                    info.put("mcbHardware", equipmentInfo.getMcbHardware());
                    info.put("mcbSoftware", equipmentInfo.getMcbSoftware());
                    info.put("wifiChipId", equipmentInfo.getWifiChipId());
                    info.put("wifiHardware", equipmentInfo.getWifiHardware());
                    info.put("wifiSoftware", equipmentInfo.getWifiSoftware());
                    json.put("equipmentInfo", info);
                    Log.d("getEquipmentInfo", equipmentInfo.toString());

                    postResult(responder, json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String s) {

            }
        });
    }

    public void getEquipmentNum(MethodCall request, MethodChannel.Result callback, EventChannel.EventSink responder) {
        Log.d("BleSdkOpenHandler", "getEquipmentNum");
        // Like getEquipmentId, this reads the singleton without a request, but it answers only the
        // Result and uses the key EquipmentNumber. A null number gives no reply.
        if (EquipmentInfo.getInstance().getEquipmentNum() != null){
            Log.d("BleSdkOpenHandler", EquipmentInfo.getInstance().getEquipmentNum());
            JSONObject json = new JSONObject();
            try {
                json.put("EquipmentNumber", EquipmentInfo.getInstance().getEquipmentNum());
                callback.success(json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取wifi连接状态
     */
    public void getConnectWifiState(MethodCall request, MethodChannel.Result callback) {
        // code here is the raw WiFi state number from the device, not the 0/1 success flag the
        // other methods use. A failed read sends nothing.
        EquipmentManager.getInstance().requestWifiState(new WifiCallback(){
            @Override
            public void onState(int i) {
                JSONObject json = new JSONObject();
                try {
                    json.put("code", i);
                    callback.success(json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(String s) {

            }
            @Override
            public void onSsid(String ssid) {

            }
        });
    }

    public void startOta(MethodCall request, MethodChannel.Result callback) {
        // Both path and name must be present, and startOtaUpdate receives them unchanged. This
        // method does not answer the Result, so no update progress is reported from here.
        if (request.hasArgument("path") && request.hasArgument("name")) {
            String path = request.argument("path");
            Log.d("BleSdkOpenHandler", "path: " + path);
            String name = request.argument("name");
            Log.d("BleSdkOpenHandler", "name: " + name);
            EquipmentManager.getInstance().startOtaUpdate(path, name);
        }
    }

    public void cancelOta(MethodCall request, MethodChannel.Result callback) {
        // Cancels through the manager and sends no reply.
        EquipmentManager.getInstance().cancelOta();
    }

    public void getOtaWifiInfo(MethodCall request, MethodChannel.Result callback, EventChannel.EventSink responder) {
        Log.d("BleSdkOpenHandler", "otaWifiInfo: ");
        // Only the SSID callback produces output: it posts {"btWifiName":s} to the event sink. The
        // state callback just logs, and the Result is not answered.
        EquipmentManager.getInstance().requestWifiSsid(new WifiCallback() {
            @Override
            public void onState(int i) {
                Log.d("BleSdkOpenHandler", "successWIFI: " + i);
            }

            @Override
            public void onFailure(String s) {

            }

            @Override
            public void onSsid(String s) {
                Log.d("BleSdkOpenHandler", "successSSID: " + s);
                JSONObject json = new JSONObject();
                try {
                    json.put("btWifiName", s);
                    postResult(responder, json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


}
