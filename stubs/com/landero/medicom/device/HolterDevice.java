/*
 * Stand-in for the Bluetooth blood-pressure monitor (the holter): it plays the remote end of the
 * RFCOMM link on one long-lived thread. It answers the command frames the app sends, in frames laid
 * out as DevSendHelper lays them out, holds the records the host adds, measures the values the host
 * sets, and keeps what it was programmed with.
 */
package com.landero.medicom.device;

import com.landero.medicom.connect.DevSendHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HolterDevice {

    // Time between two frames sent, so that the app reads each frame on its own
    private static final int PACE_MS = 40;

    private final InputStream fromApp;
    private final OutputStream toApp;
    private volatile boolean running = true;
    // Set by the first connect request; before it nothing is sent unasked
    private volatile boolean linked = false;

    // Frames waiting to be sent; measurement frames go after them
    private final ArrayDeque<byte[]> outQueue = new ArrayDeque<>();
    private final ArrayDeque<byte[]> measureQueue = new ArrayDeque<>();
    // Records still to send in a download; downloading while the app's 0x30 answer asks for more
    private final ArrayDeque<byte[]> pending = new ArrayDeque<>();
    private boolean downloading = false;
    private final List<byte[]> records = new ArrayList<>();

    private int battery, charging;
    private boolean programmable = true;
    private int measureSys, measureDia, measurePulse;

    private volatile boolean dayOn, nightOn;
    private volatile int dayStart, dayEnd, dayInterval, nightStart, nightEnd, nightInterval, maxPressure;

    /** fromApp is what the app writes to the socket, toApp what the app reads. Starts the thread. */
    public HolterDevice(InputStream fromApp, OutputStream toApp) {
        this.fromApp = fromApp;
        this.toApp = toApp;
        Thread thread = new Thread(this::loop, "HolterDevice");
        thread.setDaemon(true);
        thread.start();
    }

    public void close() {
        running = false;
    }

    /** Stores an automatic record (mode 0, no error), sent in the next download newer than it. */
    public synchronized void addRecord(Date time, int sys, int dia, int pulse) {
        records.add(record(time, sys, dia, pulse, 0));
    }

    /** The values the next measurement gives. Until set, a start request is refused. */
    public synchronized void setMeasureValues(int sys, int dia, int pulse) {
        measureSys = sys;
        measureDia = dia;
        measurePulse = pulse;
    }

    /** A change is reported to the app with a battery frame. */
    public synchronized void setBattery(int level, boolean isCharging) {
        int c = isCharging ? 1 : 0;
        if (level != battery || c != charging) {
            battery = level;
            charging = c;
            if (linked) {
                outQueue.add(frame(0x31, battery, charging));
            }
        }
    }

    /** Whether the 0x11 answer reports the programming function. */
    public synchronized void setProgrammable(boolean value) {
        programmable = value;
    }

    public synchronized int getRecordCount() { return records.size(); }
    public boolean isDayOn() { return dayOn; }
    public int getDayStart() { return dayStart; }
    public int getDayEnd() { return dayEnd; }
    public int getDayInterval() { return dayInterval; }
    public boolean isNightOn() { return nightOn; }
    public int getNightStart() { return nightStart; }
    public int getNightEnd() { return nightEnd; }
    public int getNightInterval() { return nightInterval; }
    public int getMaxPressure() { return maxPressure; }

    private void loop() {
        byte[] buf = new byte[1024];
        int len = 0;
        long nextSend = 0;
        while (running) {
            int pause = 5;
            try {
                // Reads only what is there: a blocking read fails once the app thread that last
                // wrote has ended
                int n = fromApp.available();
                if (n > 0) {
                    len += fromApp.read(buf, len, Math.min(n, buf.length - len));
                    len = takeFrames(buf, len);
                }
                byte[] f = System.currentTimeMillis() >= nextSend ? nextFrame() : null;
                if (f != null) {
                    toApp.write(f);
                    toApp.flush();
                    nextSend = System.currentTimeMillis() + PACE_MS;
                }
            } catch (IOException e) {
                // The pipe fails while the app's side has no live thread: wait and go on
                pause = 50;
            }
            try {
                Thread.sleep(pause);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Handles each whole frame in buf and returns how many bytes are left over. */
    private int takeFrames(byte[] buf, int len) {
        int i = 0;
        while (i + 1 < len) {
            int fl = buf[i + 1] & 0xFF;
            if (buf[i] != 0x5A || fl < 5) {
                i++;
                continue;
            }
            // The rest of the frame has not arrived yet
            if (i + fl > len) {
                break;
            }
            byte[] f = new byte[fl];
            System.arraycopy(buf, i, f, 0, fl);
            byte[] crc = DevSendHelper.getAnthorCrt(f);
            if (crc[2] == f[fl - 2] && crc[3] == f[fl - 1]) {
                handle(f);
            }
            i += fl;
        }
        System.arraycopy(buf, i, buf, 0, len - i);
        return len - i;
    }

    private synchronized void handle(byte[] f) {
        int cmd = f[2] & 0xFF;
        // Settings and programming steps are answered with the same command
        if (cmd == 0x12 || cmd == 0x13 || (cmd >= 0x20 && cmd <= 0x24) || cmd == 0x2A) {
            outQueue.add(frame(cmd));
        }
        switch (cmd) {
            case 0x10:
                linked = true;
                outQueue.add(frame(0x31, battery, charging));
                break;
            case 0x11:
                outQueue.add(frame(0x11, 0, programmable ? 1 : 0));
                break;
            case 0x14:
                // A single 0 byte asks for all records, else those after y-2000, month, day, hour, min
                pending.clear();
                for (byte[] r : records) {
                    if (f.length < 10 || compareTime(r, f) > 0) {
                        pending.add(r);
                    }
                }
                outQueue.add(frame(0x14));
                nextRecord();
                break;
            case 0x30:
                if (downloading) {
                    nextRecord();
                }
                break;
            case 0x40:
                boolean ok = measureSys > 0;
                outQueue.add(frame(0x40, ok ? 1 : 0));
                measureQueue.clear();
                if (ok) {
                    // Cuff frames: pressure rising to 30 above sys, then falling below dia
                    int top = measureSys + 30;
                    for (int p = 0; p < top; p += 10) {
                        measureQueue.add(frame(0x50, p >> 8, p, 0));
                    }
                    for (int p = top; p > measureDia - 10; p -= 4) {
                        // A heartbeat between sys and dia on the way down
                        measureQueue.add(frame(0x50, p >> 8, p, p <= measureSys && p >= measureDia ? 1 : 0));
                    }
                    // Manual mode, measured now
                    measureQueue.add(record(new Date(), measureSys, measureDia, measurePulse, 1));
                }
                break;
            case 0x41:
                measureQueue.clear();
                outQueue.add(frame(0x41));
                break;
            case 0x20:
                maxPressure = word(f, 3);
                break;
            case 0x21:
                dayOn = f[3] != 0;
                break;
            case 0x22:
                dayStart = time(f, 3);
                dayEnd = time(f, 5);
                dayInterval = word(f, 7);
                break;
            case 0x23:
                nightOn = f[3] != 0;
                break;
            case 0x24:
                nightStart = time(f, 3);
                nightEnd = time(f, 5);
                nightInterval = word(f, 7);
                break;
            default:
                // The app's acknowledgements (0x31, 0x50, 0x3A) need no answer
                break;
        }
    }

    private synchronized byte[] nextFrame() {
        byte[] f = outQueue.poll();
        if (f == null) {
            f = measureQueue.poll();
            // The measured record is kept once it is sent
            if (f != null && f[2] == 0x30) {
                records.add(f);
            }
        }
        return f;
    }

    private void nextRecord() {
        byte[] r = pending.poll();
        downloading = r != null;
        outQueue.add(r != null ? r : frame(0x3A));
    }

    /** Record time (bytes 9-13) against the request time (bytes 3-7), field by field. */
    private static int compareTime(byte[] r, byte[] req) {
        for (int i = 0; i < 5; i++) {
            int d = (r[9 + i] & 0xFF) - (req[3 + i] & 0xFF);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    /** 0x30 frame: sys, dia, pulse big-endian, time, error 0, position 0 and mode. */
    private static byte[] record(Date time, int sys, int dia, int pulse, int mode) {
        Calendar c = Calendar.getInstance();
        c.setTime(time);
        return frame(0x30, sys >> 8, sys, dia >> 8, dia, pulse >> 8, pulse,
                c.get(Calendar.YEAR) - 2000, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), 0, mode);
    }

    /** 0x5A, length, command, payload, then the two check bytes as DevSendHelper computes them. */
    private static byte[] frame(int cmd, int... payload) {
        byte[] f = new byte[payload.length + 5];
        f[0] = 0x5A;
        f[1] = (byte) f.length;
        f[2] = (byte) cmd;
        for (int i = 0; i < payload.length; i++) {
            f[3 + i] = (byte) payload[i];
        }
        byte[] crc = DevSendHelper.getAnthorCrt(f);
        f[f.length - 2] = crc[2];
        f[f.length - 1] = crc[3];
        return f;
    }

    /** Hour and minute bytes as hour*100+minute. */
    private static int time(byte[] f, int i) {
        return (f[i] & 0xFF) * 100 + (f[i + 1] & 0xFF);
    }

    private static int word(byte[] f, int i) {
        return (f[i] & 0xFF) * 256 + (f[i + 1] & 0xFF);
    }
}
