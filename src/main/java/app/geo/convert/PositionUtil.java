/*
 * Converts latitude/longitude pairs between three numbered coordinate kinds (0, 1 and 2), tests
 * points against the polygon in MapBoundsTable, measures distances and parses degree-minute
 * strings. convertCoordinate picks a route for each pair of kinds: either the Baidu SDK
 * CoordinateConverter directly, or one of the offset helpers, which call that converter once or
 * twice per point. isOutOfChina first brings a point to kind 0 through convertCoordinate and then
 * runs pointInPolygon, so the bounds table is compared in kind 0 coordinates. Every method is
 * static and keeps no state, and array results hold latitude first, then longitude.
 */
package app.geo.convert;

import android.location.Location;

import app.map.bounds.MapBoundsTable;
import lib.base.util.Logger;

import com.baidu.mapapi.utils.CoordinateConverter;
import com.google.android.gms.maps.model.LatLng;

import app.core.main.module.ui.map.model.GeoPoint;

import java.util.List;

public class PositionUtil {

    /**
     * Returns 1 for every input; the argument is not read.
     */
    public static int getRegionCode(com.baidu.mapapi.model.LatLng latlng){
        return 1;
    }

    /**
     * Treats the point as kind 0 and returns 0 when it lies outside the MapBoundsTable polygon, 2
     * when inside.
     */
    public static int getBaiduRegionCode(LatLng latlng){
        return isOutOfChina(latlng.latitude, latlng.longitude, 0) ? 0:2;
    }

    // 判断是否在国内
    public static boolean isOutOfChina(double lat, double lng, int fromType) {
        // Kind 0 is used as is; any other kind is converted to kind 0 first, because the boundary
        // arrays are tested in those coordinates.
        if(fromType!=0) {
            double[] wgs = PositionUtil.convertCoordinate(lat, lng, fromType, 0);
            lat = wgs[0];
            lng = wgs[1];
        }
        double[] plats = MapBoundsTable.latitudes;
        double[] plngs = MapBoundsTable.longitudes;
        return !pointInPolygon(lat, lng, plats,plngs);
    }

    /**
     * Clears and refills the caller's list and returns that same list, so one buffer can be reused
     * across calls; its earlier contents are lost.
     */
    public static List<LatLng> extractLatLng(List<GeoPoint> wpts, List<LatLng> dstPts){
        dstPts.clear();
        for(GeoPoint wpt: wpts){
            dstPts.add(wpt.getLatLng());
        }
        return dstPts;
    }

    public static List<com.baidu.mapapi.model.LatLng> extractBaiduLatLng(List<GeoPoint> wpts, List<com.baidu.mapapi.model.LatLng> dstPts){
        dstPts.clear();
        for(GeoPoint wpt: wpts){
            dstPts.add(wpt.getBaiduLatLng());
        }
        return dstPts;
    }

    /**
     *
     * @param wpt1 first point
     * @param wpt2 second point
     * @return the distance of the two points, or 0 if either is null
     */
    public static double distanceBetweenPoints(GeoPoint wpt1, GeoPoint wpt2){
        // A missing point yields 0 rather than an exception, which callers cannot tell apart from
        // two identical points.
        if(wpt1==null || wpt2==null){
            return 0;
        }
        float[] out = new float[1];
        LatLng latlng1 = wpt1.getLatLng();
        LatLng latlng2 = wpt2.getLatLng();
        // Location.distanceBetween writes the distance in meters into out[0]; the float is widened
        // to double on return.
        Location.distanceBetween(latlng1.latitude, latlng1.longitude, latlng2.latitude, latlng2.longitude, out);
        return out[0];
    }

    /**
     * Returns a new two-element array. A kind 1 source uses the first-order inverses, a kind 1
     * target goes through the Baidu converter, and kinds 0 and 2 are linked by applyOffset and
     * reverseOffset.
     */
    public static double[] convertCoordinate(double lat, double lng, int fromKind, int toKind) {
        double[] dstCoords = new double[2];

        double[] srcCoords = new double[]{lat, lng};
        if (fromKind == 1) {
            if (toKind == 0) {
                approxInverseGps(srcCoords, dstCoords);
            } else if(toKind==2){
                approxInverseCommon(srcCoords, dstCoords);
            }

        } else if (fromKind == 0) {
            if (toKind == 1) {
                CoordinateConverter cvter = new CoordinateConverter();
                cvter.from(CoordinateConverter.CoordType.GPS);
                com.baidu.mapapi.model.LatLng coords = cvter.coord(new com.baidu.mapapi.model.LatLng(lat, lng)).convert();
                dstCoords[0] = coords.latitude;
                dstCoords[1] = coords.longitude;

            } else if (toKind == 2) {
                applyOffset(srcCoords, dstCoords);
            }
        }else if (fromKind == 2) {
            if (toKind == 0) {
                reverseOffset(srcCoords, dstCoords);

            } else if (toKind == 1) {
                CoordinateConverter cvter = new CoordinateConverter();
                cvter.from(CoordinateConverter.CoordType.COMMON);
                com.baidu.mapapi.model.LatLng common = cvter.coord(new com.baidu.mapapi.model.LatLng(lat, lng)).convert();
                dstCoords[0] = common.latitude;
                dstCoords[1] = common.longitude;
            }
        }

        // Both outputs still at 0.0 means no branch wrote them, for example with equal kinds such
        // as 0 to 0 or an unknown kind, or the converter returned the origin; the input is then
        // passed through unchanged.
        if(dstCoords[0]==0 && dstCoords[0]==dstCoords[1]){
            // 转化失败
            dstCoords[0] = lat;
            dstCoords[1] = lng;
        }
        return dstCoords;
    }

    /**
     * A null dst is replaced by a new array, so callers must use the return value rather than
     * their argument in that case.
     */
    public static double[] approxInverseCommon(double[] outs, double dst[]) {
        if (dst == null) {
            dst = new double[2];
        }

        CoordinateConverter cvter = new CoordinateConverter();
        cvter.from(CoordinateConverter.CoordType.COMMON);
        com.baidu.mapapi.model.LatLng coords = cvter.coord(new com.baidu.mapapi.model.LatLng(outs[0], outs[1])).convert();
        // Inverts the forward conversion f to first order: if f moves p by d, then 2p − f(p) = p −
        // d. For example, a latitude of 30.0 that converts to 30.003 gives 60.0 − 30.003 = 29.997.
        // The result is close only while d changes little between p and p − d.
        dst[0] = 2 * outs[0] - coords.latitude;
        dst[1] = 2 * outs[1] - coords.longitude;
        return dst;
    }

    /**
     * The same first-order inverse as approxInverseCommon, applied to the GPS conversion;
     * convertCoordinate uses it for kind 1 to kind 0.
     */
    public static double[] approxInverseGps(double[] out, double dst[]) {
        if (dst == null) {
            dst = new double[2];
        }

        CoordinateConverter cvter = new CoordinateConverter();
        cvter.from(CoordinateConverter.CoordType.GPS);
        com.baidu.mapapi.model.LatLng coords = cvter.coord(new com.baidu.mapapi.model.LatLng(out[0], out[1])).convert();
        dst[0] = 2 * out[0] - coords.latitude;
        dst[1] = 2 * out[1] - coords.longitude;
        return dst;
    }

    // adds the difference between the GPS and the COMMON conversion of the point
    public static double[] applyOffset(double[] out, double dst[]) {
        if (dst == null) {
            dst = new double[2];
        }
        CoordinateConverter cvter = new CoordinateConverter();
        cvter.from(CoordinateConverter.CoordType.GPS);
        com.baidu.mapapi.model.LatLng coords = cvter.coord(new com.baidu.mapapi.model.LatLng(out[0], out[1])).convert();

        CoordinateConverter cvter1 = new CoordinateConverter();
        cvter1.from(CoordinateConverter.CoordType.COMMON);
        com.baidu.mapapi.model.LatLng coords1 = cvter1.coord(new com.baidu.mapapi.model.LatLng(out[0], out[1])).convert();

        // For example, if GPS maps latitude 30.0 to 30.006 and COMMON maps it to 30.004, the
        // result is 30.0 + 0.002 = 30.002.
        dst[0] = out[0] + (coords.latitude - coords1.latitude);
        dst[1] = out[1] + (coords.longitude - coords1.longitude);
        return dst;
    }


    // subtracts the difference between the GPS and the COMMON conversion of the point
    public static double[] reverseOffset(double[] out, double dst[]) {
        CoordinateConverter cvter = new CoordinateConverter();
        cvter.from(CoordinateConverter.CoordType.GPS);
        com.baidu.mapapi.model.LatLng base = new com.baidu.mapapi.model.LatLng(out[0], out[1]);
        com.baidu.mapapi.model.LatLng coords = cvter.coord(base).convert();

        CoordinateConverter cvter1 = new CoordinateConverter();
        cvter1.from(CoordinateConverter.CoordType.COMMON);
        com.baidu.mapapi.model.LatLng coords1 = cvter1.coord(base).convert();

        // The offset is measured at the input point, not at the unknown source point, so
        // applyOffset followed by reverseOffset returns to the start only approximately. Unlike
        // the other helpers, this one writes into dst directly, so dst must not be null.
        dst[0] = out[0] - (coords.latitude - coords1.latitude);
        dst[1] = out[1] - (coords.longitude - coords1.longitude);
        return dst;
    }

    /**
     * Even-odd ray test with latitude as the horizontal axis. It counts the polygon edges crossed
     * by a ray from the point toward lower latitudes, and an odd count means inside. Both arrays
     * must be the same length and list the vertices in order; with no vertices the result is
     * false.
     */
    public static boolean pointInPolygon(double latitude, double longitude, double[] latitudes, double[] longitudes) {
        int i, j;
        int len = latitudes.length;
        boolean c = false;
        // j trails i by one vertex and starts at the last one, so the closing edge from the last
        // vertex back to the first is included.
        for (i = 0, j = len - 1; i < len; j = i++) {
            // ( y(i)>y) != (y(j)>y) && x(i) < (x(j)-x(i))*(y-y(i))/(y(j)-y(i)) + x(i)
            if ((longitudes[i] < longitude && longitudes[j] >= longitude)
                    || (longitudes[j] < longitude && longitudes[i] >= longitude)) {
                // If both ends of the edge lie above the point's latitude, the crossing must also
                // lie above, so the edge is skipped. The longitude test above guarantees the two
                // ends differ in longitude, so the division below never divides by zero.
                if (latitudes[i] <= latitude || latitudes[j] <= latitude) {
                    // i, j 点横坐标不同侧
                    double xx = latitudes[i] + (longitude - longitudes[i]) / (longitudes[j] - longitudes[i]) * (latitudes[j] - latitudes[i]);
                    // xx is the edge's latitude at the point's longitude; only crossings strictly
                    // below the point flip the state.
                    if (xx < latitude) {
                        c = !c;
                    }
                }
            }
        }
        return c;
    }



    // parses degree-minute strings (ddmm.mmmm / dddmm.mmmm) into decimal degrees
    public static double[] parseDegreeMinutes(String [] str, double dst[]) {
        if (dst == null) {
            dst = new double[2];
        }
        try {
            // The raw decimal values are stored first, so an early return leaves unconverted
            // numbers in dst.
            dst[0] = Double.valueOf(str[0]);
            dst[1] = Double.valueOf(str[1]);
            // A zero in either field is returned unconverted.
            if(dst[0]==0 || dst[1]==0){
                return dst;
            }
            // A latitude whose integer part is too short for degree digits plus minutes counts as
            // bad data and stays a raw decimal; only str[0] gets this check.
            if(hasMissingDigits(str[0])){
                return dst; // 异常数据
            }
            String [] arr0 = str[0].split("\\.");
            // A negative latitude keeps the sign and two degree digits in the first three
            // characters, so "-3030.5" gives −30 − 30.5/60 ≈ −30.508333. The minutes are
            // subtracted so the sign covers the whole value.
            if(str[0].startsWith("-")){
                int sub = 5-arr0[0].length();
                if(sub>0){
                    // 自动填零
                    str[0] = "-"+zeroPad(sub)+str[0].substring(1);
                }
                dst[0] = Double.parseDouble(str[0].substring(0,3))
                        - Double.parseDouble(str[0].substring(3))/60.0;
            }else {
                // Padding writes back into the caller's str array. For example, "530.5" becomes
                // "0530.5" and gives 5 + 30.5/60 ≈ 5.508333.
                int sub = 4-arr0[0].length();
                if(sub>0){
                    // 自动填零
                    str[0] = zeroPad(sub)+str[0];
                }
                dst[0] = Double.parseDouble(str[0].substring(0, 2))
                        + Double.parseDouble(str[0].substring(2))/60.0;
            }

            // Longitude uses three degree digits: "12030.0" gives 120 + 30.0/60 = 120.5, and a
            // negative longitude reserves four characters for the sign and degrees.
            arr0 = str[1].split("\\.");
            if(str[1].startsWith("-")){
                int sub = 6-arr0[0].length();
                if(sub>0){
                    // 自动填零
                    str[1] = "-"+zeroPad(sub)+str[1].substring(1);
                }
                dst[1] = Double.parseDouble(str[1].substring(0,4))
                        - Double.parseDouble(str[1].substring(4))/60.0;
            }else {
                int sub = 5-arr0[0].length();
                if(sub>0){
                    // 自动填零
                    str[1] = zeroPad(sub)+str[1];
                }
                dst[1] = Double.parseDouble(str[1].substring(0, 3))
                        + Double.parseDouble(str[1].substring(3))/60.0;
            }
        }catch (Exception e){
            // Any failure, such as a missing array element or a non-numeric string, is logged, and
            // dst is returned holding whatever was stored before the failure.
            Logger.error("PostionUtil",e);
        }

        return dst;
    }

    /**
     * Returns num zeros; a zero or negative num gives an empty string.
     */
    public static String zeroPad(int num){
        StringBuilder sb = new StringBuilder();
        for(int i =0; i<num; i++){
            sb.append("0");
        }
        return sb.toString();
    }

    /**
     * Only values with exactly one dot are checked. The integer part needs at least three
     * characters, or four with a leading minus, so "30.5" and "-12.5" count as missing digits
     * while "3030.5" does not.
     */
    public static boolean hasMissingDigits(String value){
        String [] arr = value.split("\\.");
        if(arr.length==2){
            int count = arr[0].startsWith("-")?4:3;
            if(arr[0].length()<count){
                return true;
            }
        }
        return false;
    }

}
