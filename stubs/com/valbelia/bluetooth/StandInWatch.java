// Stand-in for the watch (a Bluetooth LE device, not here). It sits where the link moves bytes:
// powered on, it is within reach under its address (a scan finds it by its name, address and
// watch type); it keeps every frame the app sends and
// answers the requests whose answers the app waits for (device info with its weather level, sync,
// find watch, contacts blocks, camera, weather push, eSIM profiles), computed from the frame it
// got; its camera buttons can be pressed. It keeps the records it is given as measured (steps,
// sleep, heart, HRV, oxygen, blood pressure, stress, temperature) and sends those not sent yet on a
// sync request, before the sync's end; its ECG records likewise on an ECG history request; walking reports today's steps as its live step frame. It speaks the L2 frames (0xAB...), the FunDo
// packets (0xFD...) and the MediaTek text commands ("NAME,payload"). It takes watch faces: it
// tells its round 240x240 screen, takes each pushed part piece by piece and keeps a dial file
// whose CRC-32 matches, with the backgrounds pushed after it.
package com.valbelia.bluetooth;

import com.obvelio.fundo.eSIM.EsimUtils;
import com.pelrinor.bluetoothgyl.L2Bean;
import com.pelrinor.bluetoothgyl.L2Send;
import com.roam2free.lpa.model.ProfileInfo;
import com.valbelia.bluetooth.conn.Conn;
import com.valbelia.bluetooth.pkt.FunDo.EcgPkt;
import com.valbelia.bluetooth.pkt.FunDo.FunDoPkt;
import com.valbelia.bluetooth.pkt.FunDo.ImageCameraPkt;
import com.valbelia.bluetooth.pkt.FunDo.WeatherPkt;
import com.valbelia.bluetooth.pkt.FunDo.WatchFacePkt;
import com.valbelia.bluetooth.utils.Endian;
import com.valbelia.utils.DateUtils;

import java.io.ByteArrayOutputStream;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

public class StandInWatch implements Conn.Peer {

    public static final String VERSION = "V1.0.3";
    public static final int ADAPTATION_NUMBER = 100;
    public static final String PROTOCOL_VERSION = "V1.1.40";
    /** What it can do, under the app's names for the features. */
    public static final String FEATURES = "CAMEAR,SHOW_CAMERA,FIRMWARE_SUPPORT,AUTO_HEART,ECG,"
            + "MESSAGE_PUSH,SEDENTARY_CLOCK,WATER_CLOCK,ALARM_CLOCK,FAZE_MODE,REMIND_MODE,"
            + "POINTER_CALIBRATION,CONSTANTS,SYNCFREQUENTLYUSEDCONTACTS,SLEEP,BLOOD_PRESSURE,"
            + "BLOOD_OXYGEN,STRESS,BPCORRECTION,CUSTOM_CLOCK_DIAL_PUSH";
    /**
     * The weather level it takes, by watch type: FunDo 3 (current temperature, fog and cloud, 3
     * days), L2 1, MediaTek 2 (SETNEW).
     */
    private static final String[] WEATHER_LEVELS = {"0", "3", "1", "2"};

    private final String name;
    private final String address;
    private final int watchType;
    private final List<byte[]> received = new ArrayList<>();
    private final Map<Integer, byte[]> faces = new HashMap<>();
    private final Map<Integer, List<byte[]>> backgrounds = new HashMap<>();
    private ByteArrayOutputStream facePart;
    private int facePartId, facePartType;
    private List<ProfileInfo> esimProfiles;
    private String moreFeatures = "";
    private String version = VERSION;
    private int adaptationNumber = ADAPTATION_NUMBER;
    private Conn conn;
    /** Its records, "KIND|seconds|value|...", and how many of them were sent. */
    private final List<String> records = new ArrayList<>();
    private int recordsSent;
    /** Its ECG records (seconds), and how many of them were sent. */
    private final List<Long> ecgs = new ArrayList<>();
    private int ecgsSent;
    private int steps;

    public StandInWatch(String name, String address, int watchType) {
        this.name = name;
        this.address = address;
        this.watchType = watchType;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public int getWatchType() {
        return watchType;
    }

    public void powerOn() {
        Conn.setReachable(address, this);
    }

    public void powerOff() {
        Conn.setReachable(address, null);
    }

    /**
     * Gives the watch more features than FEATURES, e.g. "BODYTEMPERATURE,MENSTRUAL_CYCLE".
     */
    public void addFeatures(String names) {
        moreFeatures += "," + names;
    }

    /**
     * Gives the watch this firmware version and adaptation number instead of VERSION and
     * ADAPTATION_NUMBER.
     */
    public void setFirmware(String version, int adaptationNumber) {
        this.version = version;
        this.adaptationNumber = adaptationNumber;
    }

    /**
     * Gives the watch an eSIM holding these profiles (it then tells it has the ESIM_2 feature).
     */
    public void setEsimProfiles(List<ProfileInfo> profiles) {
        esimProfiles = new ArrayList<>(profiles);
    }

    /**
     * Presses a button of its camera screen: "TAKE" or "CLOSE" (MediaTek text command).
     */
    public void pressCamera(String button) {
        if (conn != null) {
            conn.receive(("CAMERA," + button).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Gives the watch a record it measured at the time (ms): STEP steps[,kcal,km], SLEEP minutes,type
     * (0 awake, 1 light, 2 deep, 3 REM), HEART bpm, HRV ms, OXYGEN percent, BP systolic,diastolic,
     * STRESS value (1..100), TEMP body[,surface] (degrees Celsius), ECG (a measurement, no value).
     */
    public void addRecord(String kind, long time, String... values) {
        if (kind.equals("ECG")) {
            ecgs.add(time / 1000);
            return;
        }
        records.add(kind + "|" + time / 1000 + "|" + String.join("|", values));
    }

    /**
     * Counts the steps to those walked and, when linked, reports its day's count (its STEP records
     * of today and the steps walked) as its live step frame.
     */
    public void walk(int steps) {
        this.steps += steps;
        if (conn != null) {
            long today = DateUtils.dayOf(new Date()).getTimeInMillis() / 1000, day = this.steps;
            for (String record : records) {
                String[] fields = record.split("\\|");
                if (fields[0].equals("STEP") && Long.parseLong(fields[1]) >= today) {
                    day += Integer.parseInt(fields[2]);
                }
            }
            String report = System.currentTimeMillis() / 1000 + "|" + day;
            conn.receive(watchType == 3 ? ("REALSTEP," + report).getBytes(StandardCharsets.UTF_8)
                    : new L2Bean().L2Pack(L2Send.CMD_SYNC, L2Send.KEY_REAL_STEP, report.getBytes(StandardCharsets.UTF_8)));
        }
    }

    /**
     * The records not sent yet, as the frames of its type; they count as sent.
     */
    private void sendRecords(List<byte[]> answers) {
        for (; recordsSent < records.size(); recordsSent++) {
            answers.add(recordFrame(records.get(recordsSent)));
        }
    }

    private byte[] recordFrame(String record) {
        return watchType == 3 ? ("DATA," + record).getBytes(StandardCharsets.UTF_8)
                : new L2Bean().L2Pack(L2Send.CMD_SYNC, L2Send.KEY_SYNC_RECORD, record.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The ECG records not sent yet: a FunDo watch's as ECG history packets (the time in seconds,
     * little endian), the others' as records "ECG|seconds"; they count as sent.
     */
    private void sendEcgs(List<byte[]> answers) {
        for (; ecgsSent < ecgs.size(); ecgsSent++) {
            if (watchType == 1) {
                byte[] v = new byte[4];
                Endian.Little.putUint32(v, ecgs.get(ecgsSent));
                answers.add(EcgPkt.newBuilder().setKey(EcgPkt.KEY_HISTORY_CONTENT).setValue(v).setRsp(true).build().toBytes());
            } else {
                answers.add(recordFrame("ECG|" + ecgs.get(ecgsSent)));
            }
        }
    }

    /**
     * Every frame the app has sent, in order.
     */
    public List<byte[]> getReceived() {
        return received;
    }

    /**
     * The dial file of the watch face it holds under the id, or null.
     */
    public byte[] getWatchFace(int faceId) {
        return faces.get(faceId);
    }

    /**
     * The backgrounds (PNG) pushed with the watch face it holds under the id, or null.
     */
    public List<byte[]> getBackgrounds(int faceId) {
        return backgrounds.get(faceId);
    }

    @Override
    public void onWrite(Conn conn, byte[] data) {
        this.conn = conn;
        received.add(data);
        List<byte[]> answers = new ArrayList<>();
        if ((data[0] & 0xFF) == FunDoPkt.MAGIC) {
            answerFunDo(FunDoPkt.parse(data), answers);
        } else if (data[0] == L2Bean.MAGIC) {
            L2Bean bean = L2Bean.L2UnPack(data);
            if (bean != null) {
                answerL2(bean, answers);
            }
        } else {
            answerText(new String(data, StandardCharsets.UTF_8), answers);
        }
        for (byte[] answer : answers) {
            conn.receive(answer);
        }
    }

    /**
     * "version|adaptation number|protocol version|hardware platform|features|weather level|bracelet
     * type", the bracelet type being its watch type.
     */
    private String deviceInfo() {
        return version + "|" + adaptationNumber + "|" + PROTOCOL_VERSION + "|" + (watchType == 3 ? 3 : 1) + "|" + FEATURES + moreFeatures
                + (esimProfiles != null ? ",ESIM_2" : "") + "|" + WEATHER_LEVELS[watchType] + "|" + watchType;
    }

    private void answerL2(L2Bean bean, List<byte[]> answers) {
        L2Bean out = new L2Bean();
        if (bean.cmd == L2Send.CMD_DEVICE && bean.key == L2Send.KEY_DEVICE_INFO) {
            answers.add(out.L2Pack(bean.cmd, bean.key, deviceInfo().getBytes(StandardCharsets.UTF_8)));
        } else if (bean.cmd == L2Send.CMD_SYNC) {
            // Whatever was asked for is sent; the end names the request it ends.
            if (bean.key == L2Send.KEY_SYNC_DATA) {
                sendRecords(answers);
            } else if (bean.key == L2Send.KEY_SYNC_ECG) {
                sendEcgs(answers);
            }
            answers.add(out.L2Pack(L2Send.CMD_SYNC, L2Send.KEY_SYNC_END, new byte[]{bean.key}));
        } else if (bean.cmd == L2Send.CMD_NOTIFY && bean.key == L2Send.KEY_CONTACTS) {
            // Acknowledges the block with the number of contacts in it.
            int count = new String(bean.value, StandardCharsets.UTF_8).split("\\^").length;
            answers.add(out.L2Pack(bean.cmd, bean.key, new byte[]{(byte) count}));
        } else if (bean.cmd == L2Send.CMD_CONTROL
                && (bean.key == L2Send.KEY_FIND_WATCH || bean.key == L2Send.KEY_TAKE_PHOTO)) {
            // It rang, or it opened its camera.
            answers.add(out.L2Pack(bean.cmd, bean.key, new byte[]{1}));
        } else if (bean.cmd == L2Send.CMD_DEVICE && bean.key == EsimUtils.KEY_ESIM && esimProfiles != null) {
            answers.add(out.L2Pack(bean.cmd, bean.key, esim(new String(bean.value, StandardCharsets.UTF_8))));
        }
    }

    private void answerFunDo(FunDoPkt pkt, List<byte[]> answers) {
        if (pkt instanceof ImageCameraPkt && pkt.isNeedResponse()) {
            int key = pkt.getKey() == ImageCameraPkt.KEY_EXIT ? ImageCameraPkt.KEY_ON_EXIT : ImageCameraPkt.KEY_ON_EXIT_NEW;
            answers.add(ImageCameraPkt.newBuilder().setKey(key).setRandomId(pkt.getRandomId())
                    .setValue(new byte[]{1}).setRsp(true).build().toBytes());
        } else if (pkt instanceof WeatherPkt && pkt.isNeedResponse()) {
            // It took the weather.
            answers.add(WeatherPkt.newBuilder().setKey(WeatherPkt.KEY_ON_PUSH).setRandomId(pkt.getRandomId())
                    .setValue(new byte[]{1}).setRsp(true).build().toBytes());
        } else if (pkt instanceof WatchFacePkt && pkt.isNeedResponse()) {
            answers.add(WatchFacePkt.newBuilder().setKey(pkt.getKey() + 1).setRandomId(pkt.getRandomId())
                    .setValue(answerWatchFace(pkt.getKey(), pkt.getValue())).setRsp(true).build().toBytes());
        } else if (pkt instanceof EcgPkt && pkt.getKey() == EcgPkt.KEY_SYNC_HISTORY_REQ) {
            // Its ECG history, then the answer that ends it
            sendEcgs(answers);
            answers.add(EcgPkt.newBuilder().setKey(EcgPkt.KEY_SYNC_HISTORY_RSP).setRandomId(pkt.getRandomId())
                    .setValue(new byte[]{1}).setRsp(true).build().toBytes());
        }
    }

    private byte[] answerWatchFace(int key, byte[] v) {
        switch (key) {
            case WatchFacePkt.KEY_GET_COMPAT_INFO:
                // 240 x 240, round, takes custom faces with up to 2 backgrounds; dial features 0x0B
                return new byte[]{(byte) 240, 0, (byte) 240, 0, 0x03, 2, 0x0B};
            case WatchFacePkt.KEY_PUSH_START:
                facePart = new ByteArrayOutputStream();
                facePartId = (int) Endian.Little.getUint32(v, 0);
                facePartType = v[4];
                return new byte[]{1};
            case WatchFacePkt.KEY_PUSH_DATA:
                facePart.write(v, 4, v.length - 4);
                byte[] held = new byte[4];
                Endian.Little.putUint32(held, facePart.size());
                return held;
            case WatchFacePkt.KEY_PUSH_END:
                byte[] part = facePart.toByteArray();
                CRC32 crc = new CRC32();
                crc.update(part);
                if (crc.getValue() != Endian.Little.getUint32(v, 0)) {
                    return new byte[]{0};
                }
                if (facePartType == 0) {
                    faces.put(facePartId, part);
                    backgrounds.put(facePartId, new ArrayList<>());
                } else if (facePartType == 1) {
                    backgrounds.get(facePartId).add(part);
                }
                return new byte[]{1};
        }
        return new byte[0];
    }

    private void answerText(String command, List<byte[]> answers) {
        String[] parts = command.split(",", 2);
        String answer = null;
        switch (parts[0]) {
            case "GETINFO":
                answer = "INFO," + deviceInfo();
                break;
            case "SYNC":
                if (parts[1].equals("DATA")) {
                    sendRecords(answers);
                } else if (parts[1].equals("ECG")) {
                    sendEcgs(answers);
                }
                answer = "SYNC,END|" + parts[1];
                break;
            case "FINDWATCH":
                answer = "FINDWATCH,OK";
                break;
            case "ESIM":
                if (esimProfiles != null) {
                    answer = "ESIM," + new String(esim(parts[1]), StandardCharsets.UTF_8);
                }
                break;
        }
        if (answer != null) {
            answers.add(answer.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Does what the eSIM request asks ("", "E|iccid" enable, "D|iccid" delete) and gives its
     * profiles after it.
     */
    private byte[] esim(String request) {
        String[] p = request.split("\\|", 2);
        for (int i = esimProfiles.size() - 1; i >= 0; i--) {
            ProfileInfo info = esimProfiles.get(i);
            if (p[0].equals("D") && info.getIccid().equals(p[1])) {
                esimProfiles.remove(i);
            } else if (p[0].equals("E")) {
                esimProfiles.set(i, new ProfileInfo(info.getIccid(), info.getProfileName(), info.getNickname(),
                        info.getProviderName(), info.getIccid().equals(p[1]) ? 1 : 0));
            }
        }
        return EsimUtils.format(esimProfiles).getBytes(StandardCharsets.UTF_8);
    }
}
