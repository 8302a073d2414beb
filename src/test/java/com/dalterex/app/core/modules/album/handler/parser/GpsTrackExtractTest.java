/*
 * Builds small recordings byte by byte in a JUnit temporary folder, runs one GPS parser's
 * phaserLocalFile on each, and compares the track text it writes with the expected lines. Each
 * case puts bytes at the offsets its parser reads: 188-byte transport packets for TsFileGpsParser,
 * trailing fixed-size blocks for BotaiSpGpsParser, and boxes, a JSON record, typed blocks or NMEA
 * text for the four chip parsers. The expected lines share one layout: date, N and E, speed in
 * km/h, then fields tagged x, y, z, A and H, with '-' where a field is absent. isGpsTxtValid
 * checks some outputs, and AppTestSupport.shutDown runs after every test.
 */
package com.dalterex.app.core.modules.album.handler.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalterex.app.core.modules.album.handler.GpsDataPhraseHandler;

import com.dalterex.app.AppTestSupport;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** Track text pulled from recordings of the layouts the parsers read (files made here). */
@RunWith(RobolectricTestRunner.class)
public class GpsTrackExtractTest {
    @After
    public void tearDown() {
        AppTestSupport.shutDown();
    }

    /**
     * JUnit makes a fresh folder for each test and deletes it afterwards; recordings from write()
     * and the output .txt files both go in it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * One complete track line. The TS case expects it back unchanged and then checks it with
     * isGpsTxtValid, so any edit here must still pass that check.
     */
    private static final String FIX = "2023/11/14 10:00:00 N:22.500000 E:113.900000 30 km/h x:0.980 y:0.010 z:0.020 A:10 H:90 -";

    private File write(byte[] data) throws Exception {
        // newFile gives a new, uniquely named empty file on each call, so several recordings in
        // one test never overwrite each other.
        File file = tmp.newFile();
        Files.write(file.toPath(), data);
        return file;
    }

    @Test
    public void tsRecordingWithViiPacketsGivesTheirLines() throws Exception {
        // Two 188-byte transport packets, 376 bytes in all.
        byte[] ts = new byte[376];
        byte[] flag = "VV-GPSINFO".getBytes(StandardCharsets.US_ASCII);
        // VV-GPSINFO is 10 bytes, so at offset 20 it ends at byte 30; the line starts at 31,
        // leaving one zero byte between the marker and the text.
        System.arraycopy(flag, 0, ts, 20, flag.length);
        byte[] line = FIX.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(line, 0, ts, 31, line.length);
        File txt = new File(tmp.getRoot(), "ts.txt");

        // The result is true here and false for the single-packet file below, so it reports
        // whether a track was written.
        assertTrue(new TsFileGpsParser().phaserLocalFile(write(ts).getPath(), txt.getPath(), 0));
        // A one-item list shows that exactly one line, the packet's text, was written.
        assertEquals(List.of(FIX), Files.readAllLines(txt.toPath()));
        assertTrue(GpsDataPhraseHandler.isGpsTxtValid(txt.getPath()));
        // one packet or less holds no track
        assertFalse(new TsFileGpsParser().phaserLocalFile(write(new byte[188]).getPath(), txt.getPath(), 0));
    }

    @Test
    public void botaiRecordingGivesTheBlocksAtItsEnd() throws Exception {
        // Four is the smallest block count the parser accepts, per the range given further down.
        int blocks = 4;
        // 1000 bytes of zeros, then 4 blocks of 132 bytes, 1528 bytes in all; the ints are
        // little-endian.
        ByteBuffer buf = ByteBuffer.allocate(1000 + blocks * 132).order(ByteOrder.LITTLE_ENDIAN);
        // Each block opens with an int. The last block's int is the block count, 4, not its index
        // 3.
        int[] index = {0, 1, 2, blocks};
        for (int i = 0; i < blocks; i++) {
            // Block i starts at 1000 + i * 132; for example, block 3 starts at 1396 and its text
            // begins at 1400.
            int at = 1000 + i * 132;
            buf.putInt(at, index[i]);
            // The seconds digit i makes each line different, so the fourth line must end in
            // 10:00:03.
            byte[] text = ("2023/11/14 10:00:0" + i + " N:22.5 E:113.9 30 km/h").getBytes(StandardCharsets.US_ASCII);
            for (int k = 0; k < text.length; k++) {
                buf.put(at + 4 + k, text[k]);
            }
        }
        File txt = new File(tmp.getRoot(), "botai.txt");

        assertTrue(new BotaiSpGpsParser().phaserLocalFile(write(buf.array()).getPath(), txt.getPath(), 0));
        List<String> lines = Files.readAllLines(txt.toPath());
        assertEquals(4, lines.size());
        // Each output line is the block text with SP:BOTAI put in front.
        assertEquals("SP:BOTAI 2023/11/14 10:00:03 N:22.5 E:113.9 30 km/h", lines.get(3));

        // a block count outside 4..999 means no track
        ByteBuffer none = ByteBuffer.allocate(400).order(ByteOrder.LITTLE_ENDIAN);
        // 400 - 132 = 268 is where a last block would start; its count of 2 is below the accepted
        // range.
        none.putInt(400 - 132, 2);
        assertFalse(new BotaiSpGpsParser().phaserLocalFile(write(none.array()).getPath(), txt.getPath(), 0));
    }

    @Test
    public void chipRecordingsOfNvtICatchMStarAndOuliGiveTheirLines() throws Exception {
        // NVT: a freeGPS box in a recording over 1 MiB; hour 10 UTC, speed 10 knots
        ByteBuffer nvt = ByteBuffer.allocate(1200000).order(ByteOrder.LITTLE_ENDIAN);
        // Boxes sit at 300000 and 600000 in a 1,200,000-byte file, which is larger than 1 MiB
        // (1,048,576 bytes).
        nvt.position(300000);
        // The 7-byte tag plus 5 zero bytes puts the fields 12 bytes after the start of the box.
        nvt.put("freeGPS".getBytes(StandardCharsets.US_ASCII)).put(new byte[5]);
        // Ints in order: hour, minute, second, then two-digit year, month and day, here 10:00:00
        // on 23/11/14.
        nvt.putInt(10).putInt(0).putInt(0).putInt(23).putInt(11).putInt(14);
        nvt.put((byte) 'A').put((byte) 'N').put((byte) 'E').put((byte) 0);
        // 22.5 and 114.25 become N and E. The two 10s give 18.52 km/h (10 knots × 1.852) and
        // A:10.0.
        nvt.putFloat(22.5f).putFloat(114.25f).putFloat(10f).putFloat(10f);
        // hour 20 UTC on the last day of November is the next morning in Beijing time
        nvt.position(600000);
        nvt.put("freeGPS".getBytes(StandardCharsets.US_ASCII)).put(new byte[5]);
        // 20 + 8 = 28 hours, so the line reads 04:00 on 2023/12/01, which rolls over both the day
        // and the month.
        nvt.putInt(20).putInt(0).putInt(0).putInt(23).putInt(11).putInt(30);
        nvt.put((byte) 'A').put((byte) 'N').put((byte) 'E').put((byte) 0);
        nvt.putFloat(22.5f).putFloat(114.25f).putFloat(10f).putFloat(10f);
        File txt = new File(tmp.getRoot(), "nvt.txt");
        assertTrue(new NvtSocGpsParser().phaserLocalFile(write(nvt.array()).getPath(), txt.getPath(), 0));
        // Hour 10 plus 8 gives 18:00:00. Coordinates print with six decimals and speed with two.
        assertEquals(List.of("2023/11/14 18:00:00 N:22.500000 E:114.250000 18.52 km/h - - - A:10.0 - -",
                        "2023/12/01 04:00:00 N:22.500000 E:114.250000 18.52 km/h - - - A:10.0 - -"),
                Files.readAllLines(txt.toPath()));

        // iCatch: a flat JSON record in a recording over 188000 bytes
        byte[] icatch = new byte[200000];
        // Every value is a string. Latitude and longitude print as given (22.5, not 22.500000),
        // unlike the NVT output.
        byte[] json = ("{\"H\":1,\"MYear\":\"2023\",\"MMonth\":\"11\",\"MDay\":\"14\",\"MHour\":\"10\","
                + "\"MMinute\":\"00\",\"MSecond\":\"00\",\"NS\":\"N\",\"OLatitude\":\"22.5\",\"EW\":\"E\","
                + "\"OLongitude\":\"113.9\",\"Speed\":\"10\",\"GsensorX\":\"0.1\",\"GsensorY\":\"0.2\","
                + "\"GsensorZ\":\"0.98\"}").getBytes(StandardCharsets.US_ASCII);
        // The record starts at offset 1000 in a 200000-byte file, which is over the 188000 noted
        // above.
        System.arraycopy(json, 0, icatch, 1000, json.length);
        txt = new File(tmp.getRoot(), "icatch.txt");
        Thread.currentThread().interrupt(); // cuts the parser's 5 s wait short
        assertTrue(new ICatchSocGpsParser().phaserLocalFile(write(icatch).getPath(), txt.getPath(), 0));
        // The speed uses the same float product, 10f * 1.852f, so the expected text matches
        // whatever digits Java prints for that float rather than a rounded 18.52.
        assertEquals(List.of("2023/11/14 10:00:00 N:22.5 E:113.9 " + 10f * 1.852f + " km/h x:0.1 y:0.2 z:0.98 - - -"),
                Files.readAllLines(txt.toPath()));

        // MStar: the video library's blocks, a g-sensor block then a GPS block
        ByteBuffer mstar = ByteBuffer.allocate(48).order(ByteOrder.LITTLE_ENDIAN);
        // Each block is a type byte, a length byte, then the payload. Type 2 with length 12 holds
        // three ints, 9800, 100 and 200, which print as x:0.980 y:0.010 z:0.020, that is, divided
        // by 10000.
        mstar.put((byte) 2).put((byte) 12).putInt(9800).putInt(100).putInt(200);
        // Type 1 with length 32: two doubles for N and E, then int 10, which prints as H:10, and
        // short 30, which prints as 30 km/h; that is 22 payload bytes so far.
        mstar.put((byte) 1).put((byte) 32).putDouble(22.5).putDouble(113.9).putInt(10).putShort((short) 30);
        // Eight date bytes end the GPS payload. The expected line reads 123, 10, 14, 10 as
        // 2023/11/14 10:00, with the year counted from 1900 and the month from zero, and no hour
        // shift, unlike NVT and OULI. This gives 30 written payload bytes; the last 2 of the 48
        // stay zero and fill the declared 32.
        mstar.put(new byte[]{123, 10, 14, 10, 0, 0, 0, 0});
        txt = new File(tmp.getRoot(), "mstar.txt");
        assertTrue(new MstarSocGpsParser().phaserLocalFile(write(mstar.array()).getPath(), txt.getPath(), 0));
        assertEquals(List.of("2023/11/14 10:00:00 N:22.500000 E:113.900000 30 km/h x:0.980 y:0.010 z:0.020 - H:10 -"),
                Files.readAllLines(txt.toPath()));
        // The MStar output must also pass the same validity check as the TS output.
        assertTrue(GpsDataPhraseHandler.isGpsTxtValid(txt.getPath()));

        // OULI: the NMEA text kept beside the video; only its RMC sentences give lines (hour 10 UTC, 10 knots)
        byte[] nmea = ("$GPGGA,100000.00,2230.0000,N,11354.0000,E,1,08,1.0,10.0,M,,M,,*4A\n"
                + "$GPRMC,100000.00,A,2230.0000,N,11354.0000,E,10.0,90.0,141123,,,A*52\n").getBytes(StandardCharsets.US_ASCII);
        txt = new File(tmp.getRoot(), "ouli.txt");
        // 2230.0000 is 22° 30', which is 22.5, and 11354.0000 is 113° 54', which is 113.9. Speed
        // 10.0 knots gives 18.52 km/h, course 90.0 gives H:90.0, date 141123 gives 2023/11/14, and
        // 10:00 UTC becomes 18:00. The GGA sentence adds no line.
        assertTrue(new OuliSpGpsParser().phaserLocalFile(write(nmea).getPath(), txt.getPath(), 0));
        assertEquals(List.of("2023/11/14 18:00:00 N:22.500000 E:113.900000 18.52 km/h - - - - H:90.0 -"),
                Files.readAllLines(txt.toPath()));
    }
}
