/*
 * Checks PositionUtil's in-China test on points inside and outside the country, and its
 * conversions between coordinate kinds. The round trips must land back near the starting point.
 */
package app.geo.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.dalterex.app.AppTestSupport;
import org.junit.After;

/** Coordinate kinds (0 WGS-84, 1 BD-09, 2 GCJ-02) and the in-China test the maps rest on. */
@RunWith(RobolectricTestRunner.class)
public class PositionUtilTest {

    @After
    public void tearDown() {
        // Shuts the SDK down so that the next test's application start builds it afresh.
        AppTestSupport.shutDown();
    }

    @Test
    public void convertsBetweenKindsAndTellsChinaFromAbroad() {
        assertFalse(PositionUtil.isOutOfChina(39.9, 116.4, 0));
        assertFalse(PositionUtil.isOutOfChina(31.23, 121.47, 0));
        // Seoul lies close to China's east, yet it must count as outside.
        assertTrue(PositionUtil.isOutOfChina(48.85, 2.35, 0));
        assertTrue(PositionUtil.isOutOfChina(37.57, 126.98, 0));

        // WGS-84 → GCJ-02 shifts Beijing by a few hundred metres, and back again
        double[] gcj = PositionUtil.convertCoordinate(39.9, 116.4, 0, 2);
        // The shift must be between 0.0005 and 0.01 degrees of latitude, which is roughly 55 m to
        // 1.1 km. A missing shift fails, and so does a wild one.
        assertTrue(Math.abs(gcj[0] - 39.9) > 0.0005 && Math.abs(gcj[0] - 39.9) < 0.01);
        double[] wgs = PositionUtil.convertCoordinate(gcj[0], gcj[1], 2, 0);
        assertEquals(39.9, wgs[0], 1e-4);
        assertEquals(116.4, wgs[1], 1e-4);
        // to BD-09 (the Baidu converter's) and back
        double[] bd = PositionUtil.convertCoordinate(39.9, 116.4, 0, 1);
        // (the BD-09 inverse is approximate: within about 50 m)
        double[] back = PositionUtil.convertCoordinate(bd[0], bd[1], 1, 0);
        // A tolerance of 5e-4 degrees is about 55 m of latitude, loose enough for the approximate
        // inverse.
        assertEquals(39.9, back[0], 5e-4);
        assertEquals(116.4, back[1], 5e-4);
        // abroad nothing is shifted
        double[] paris = PositionUtil.convertCoordinate(48.85, 2.35, 0, 2);
        // The check is exact to 1e-9, so a point outside China must come back unchanged.
        assertEquals(48.85, paris[0], 1e-9);
    }
}
