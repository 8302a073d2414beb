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

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final String FIX = "2023/11/14 10:00:00 N:22.500000 E:113.900000 30 km/h x:0.980 y:0.010 z:0.020 A:10 H:90 -";

    private File write(byte[] data) throws Exception {
        File file = tmp.newFile();
        Files.write(file.toPath(), data);
        return file;
    }

    @Test
    public void tsRecordingWithViiPacketsGivesTheirLines() throws Exception {
        byte[] ts = new byte[376];
        byte[] flag = "VV-GPSINFO".getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(flag, 0, ts, 20, flag.length);
        byte[] line = FIX.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(line, 0, ts, 31, line.length);
        File txt = new File(tmp.getRoot(), "ts.txt");

        assertTrue(new TsFileGpsParser().phaserLocalFile(write(ts).getPath(), txt.getPath(), 0));
        assertEquals(List.of(FIX), Files.readAllLines(txt.toPath()));
        assertTrue(GpsDataPhraseHandler.isGpsTxtValid(txt.getPath()));
        // one packet or less holds no track
        assertFalse(new TsFileGpsParser().phaserLocalFile(write(new byte[188]).getPath(), txt.getPath(), 0));
    }

    @Test
    public void botaiRecordingGivesTheBlocksAtItsEnd() throws Exception {
        int blocks = 4;
        ByteBuffer buf = ByteBuffer.allocate(1000 + blocks * 132).order(ByteOrder.LITTLE_ENDIAN);
        int[] index = {0, 1, 2, blocks};
        for (int i = 0; i < blocks; i++) {
            int at = 1000 + i * 132;
            buf.putInt(at, index[i]);
            byte[] text = ("2023/11/14 10:00:0" + i + " N:22.5 E:113.9 30 km/h").getBytes(StandardCharsets.US_ASCII);
            for (int k = 0; k < text.length; k++) {
                buf.put(at + 4 + k, text[k]);
            }
        }
        File txt = new File(tmp.getRoot(), "botai.txt");

        assertTrue(new BotaiSpGpsParser().phaserLocalFile(write(buf.array()).getPath(), txt.getPath(), 0));
        List<String> lines = Files.readAllLines(txt.toPath());
        assertEquals(4, lines.size());
        assertEquals("SP:BOTAI 2023/11/14 10:00:03 N:22.5 E:113.9 30 km/h", lines.get(3));

        // a block count outside 4..999 means no track
        ByteBuffer none = ByteBuffer.allocate(400).order(ByteOrder.LITTLE_ENDIAN);
        none.putInt(400 - 132, 2);
        assertFalse(new BotaiSpGpsParser().phaserLocalFile(write(none.array()).getPath(), txt.getPath(), 0));
    }
}
