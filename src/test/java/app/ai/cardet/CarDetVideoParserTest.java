/*
 * Checks that the car and lane parser and the overlay data source agree through the AR results
 * file on disk. parseVideo has finished by the time it returns, since the file is read straight
 * after. TplDataSource is built only then, so it loads the completed results.
 */
package app.ai.cardet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.widget.data.TplDataSource;

import com.dalterex.app.AppTestSupport;
import com.dalterex.app.core.modules.base.service.StorageMgr;

import java.io.File;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;

import app.util.FileUtils;

/**
 * A video is analysed for cars and lanes (decoder and extractor are Robolectric's, the
 * detection library the stand-in), its AR results file is written, and the overlay's data
 * source reads it back.
 */
@RunWith(RobolectricTestRunner.class)
public class CarDetVideoParserTest {

    @After
    public void tearDown() {
        // The media shadows keep state across tests, so they are reset after each one.
        ShadowMediaExtractor.reset();
        ShadowMediaCodec.clearCodecs();
        AppTestSupport.shutDown();
    }

    @Test
    public void analysesAVideoAndTheOverlayReadsTheResults() throws Exception {
        String video = StorageMgr.TEMP_CACHE_FILE_VIDEO_PATH + "drive.mp4";
        AppTestSupport.decodableVideo(video);

        CarDetVideoParser.getInstance().parseVideo(video);

        // paths[0] is the results file; paths[1] is a second file that the parser must not leave
        // behind once it completes.
        String[] paths = ArDataUtils.getArPaths(video);
        assertTrue(new File(paths[0]).length() > 0);
        assertFalse("placeholder left", new File(paths[1]).exists());
        JSONObject ar = new JSONObject(FileUtils.readText(paths[0]));
        assertEquals(15, ar.getInt("frame_rate"));
        int entries = ar.getJSONArray("data").length();
        assertTrue(entries > 0);
        // The end flag is checked only on the last data entry's lane_line.
        assertTrue(ar.getJSONArray("data").getJSONObject(entries - 1).getJSONObject("lane_line").getBoolean("end"));

        // the overlay's data source for the same video now has AR data
        TplDataSource source = new TplDataSource(video);
        assertTrue(source.arValid);
        // There is one lane-line item per data entry in the file, and a single car in the first
        // car list.
        assertEquals(entries, source.laneLines.size());
        assertEquals(1, source.carInfos.get(0).size());
        assertTrue(source.isDataValid());
    }
}
