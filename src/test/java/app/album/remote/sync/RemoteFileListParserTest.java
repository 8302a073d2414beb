/*
 * Feeds hand-built NVT replies to RemoteFileListParser, DeviceInfoUpdater and DeviceRecordHandler,
 * then checks what they leave in the AlbumService's RemoteResService and on the Device. reply
 * wraps an XML string as an HttpResponse with both the raw body and a parsed DOM document, so each
 * parser can read either. file produces one list entry in the camera's format. tearDown shuts the
 * app support down after every test, because the parsers write into module state and into
 * CameraService's static command set.
 */
package app.album.remote.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalterex.app.AppTestSupport;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.album.service.RemoteResService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import app.camera.api.handler2.DeviceRecordHandler;
import lib.net.api.ApiResult;
import lib.net.api.HttpResponse;

/** NVT replies read for the camera album: the XML file list, SD "free|total", the supported commands and a snapshot. */
@RunWith(RobolectricTestRunner.class)
public class RemoteFileListParserTest {

    @After
    public void tearDown() {
        // Runs after every test, because the SDK modules hold the file lists the next test reads.
        AppTestSupport.shutDown();
    }

    /**
     * A response code of 0 and the body parsed as UTF-8 XML into document; an XML string that
     * doesn't parse throws here, before any parser runs.
     */
    private static HttpResponse reply(Device device, String xml) throws Exception {
        HttpResponse response = new HttpResponse(0);
        response.device = device;
        response.body = xml;
        response.document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        return response;
    }

    /**
     * The name is the text after the last backslash, and FPATH gets an "A:" drive prefix; for
     * "\\CARDV\\PHOTO\\X.JPG" this gives NAME "X.JPG" and FPATH "A:\CARDV\PHOTO\X.JPG". SIZE is
     * fixed at 1048576.
     */
    private static String file(String path, String time, String attr) {
        return "<File><NAME>" + path.substring(path.lastIndexOf('\\') + 1) + "</NAME><FPATH>A:" + path + "</FPATH>"
                + "<SIZE>1048576</SIZE><TIME>" + time + "</TIME><ATTR>" + attr + "</ATTR></File>";
    }

    @Test
    public void fileListSortsPhotosVideosAndLockedFilesWithCameraPosition() throws Exception {
        Device device = new Device();
        // With two cameras the F or R before the extension gives the camera position checked
        // below.
        device.camCount = 2;
        String xml = "<LIST><ALLFile>"
                + file("\\CARDV\\MOVIE\\2024_0102_100000_001F.MP4", "2024/01/02 10:00:00", "20")
                + file("\\CARDV\\MOVIE\\2024_0102_100000_002R.MP4", "2024/01/02 10:00:00", "20")
                + file("\\CARDV\\MOVIE\\2024_0102_100100_003F.MP4", "2024/01/02 10:01:00", "21")
                + file("\\CARDV\\EMR\\2024_0102_100200_004F.MP4", "2024/01/02 10:02:00", "20")
                + file("\\CARDV\\MOVIE\\SOS\\2024_0102_100300_005F.MP4", "2024/01/02 10:03:00", "20")
                + file("\\CARDV\\PHOTO\\2024_0102_100400_006F.JPG", "2024/01/02 10:04:00", "20")
                + "</ALLFile></LIST>";
        // A reply that is not a file list, carrying only an HTML body and no parsed document; the
        // counts below match the XML reply alone, so this entry adds no files.
        ApiResult missing = new ApiResult(0);
        missing.device = device;
        missing.body = "<html>Page Not found</html>";
        RemoteFileListParser.parseFileList(new ArrayList<>(Arrays.asList(reply(device, xml), missing)));

        RemoteResService rrs = DalterexSDK.getModule(AlbumService.class).remoteResService;
        List<RemoteFile> videos = rrs.getRecyclerVideoList();
        // Only the two plain MOVIE entries with ATTR 20 are ordinary videos; ATTR 21, the EMR path
        // and the SOS path each go to the locked list instead.
        assertEquals(2, videos.size());
        for (RemoteFile video : videos) {
            assertEquals(2, video.mediaType);
            // The URL drops the "A:" prefix and turns backslashes into slashes.
            assertEquals("/CARDV/MOVIE/" + video.name, video.remoteUrl);
            assertEquals(video.name.contains("R.") ? 2 : 1, video.postion);
            assertEquals(1048576, video.fileSize);
            // startTime is in seconds, createTime in milliseconds.
            assertEquals(video.createTime / 1000, ((RemoteVideo) video).startTime);
        }
        // locked: ATTR bit 0, an EMR path, a SOS path
        List<RemoteFile> locked = rrs.getWarnFileList();
        assertEquals(3, locked.size());
        for (RemoteFile file : locked) {
            // makeType 1 marks a locked file; the snapshot test expects 3 for a new photo.
            assertEquals(1, file.makeType);
        }
        List<RemoteFile> photos = rrs.getEventFileList();
        assertEquals(1, photos.size());
        assertEquals(1, photos.get(0).mediaType);
        // the listed sizes (plus 4 KiB each) become the card's used space
        assertEquals(6 * (1048576 + 4096), device.params.sdUsed);
        // with no time given, a name too short to hold one takes the current time
        RemoteFileListParser.parseFileList(new ArrayList<>(Arrays.asList(reply(device,
                "<LIST><ALLFile>" + file("\\CARDV\\PHOTO\\CAM1.JPG", "", "20") + "</ALLFile></LIST>"))));
        assertEquals("CAM1.JPG", rrs.getEventFileList().get(0).name);
        // The time is only checked to be positive, because the current time can't be known in
        // advance.
        assertTrue(rrs.getEventFileList().get(0).createTime > 0);
    }

    @Test
    public void sdCapacityAndSupportedCommandReplies() throws Exception {
        Device device = new Device();
        DeviceInfoUpdater updater = new DeviceInfoUpdater();
        // In the String form the first number is read as the total and the second as the free
        // space: 32000|1000 gives 1000 free of 32000.
        updater.parseSdCapacity(device, reply(device,
                "<Function><Cmd>3017</Cmd><Status>0</Status><String>32000|1000</String></Function>"));
        assertEquals(1000, device.params.sdFree);
        assertEquals(32000, device.sdCapacity);
        // In the Value form the order is reversed: 500|64000 gives 500 free of 64000.
        updater.parseSdCapacity(device, reply(device,
                "<Function><Cmd>3017</Cmd><Status>0</Status><Value>500|64000</Value></Function>"));
        assertEquals(500, device.params.sdFree);
        assertEquals(64000, device.sdCapacity);

        updater.updateSupportedCommands(device, reply(device,
                "<LIST><Cmd>3001</Cmd><Cmd>3015</Cmd><Cmd>4003</Cmd></LIST>").document);
        // The size check shows the static set holds just the three listed codes after the call.
        assertEquals(3, CameraService.supportCmdSet.size());
        assertTrue(CameraService.supportCmdSet.contains("4003"));
    }

    @Test
    public void snapshotReplyBecomesANewCameraPhoto() throws Exception {
        Device device = new Device();
        HttpResponse reply = reply(device, "<Function><Cmd>2017</Cmd><Status>0</Status>"
                + "<String>A:\\CARDV\\PHOTO\\2024_0102_100500_007.JPG</String></Function>");
        // The handler is given the device both through target and through the device field that
        // reply sets.
        reply.target = device;
        new DeviceRecordHandler().handleResponse(AbsApi.Media_Snapshot_TakePhotoByLiveSimple, reply);
        List<RemoteFile> photos = DalterexSDK.getModule(AlbumService.class).remoteResService.getEventFileList();
        assertEquals(1, photos.size());
        // As in the file list, the name is what follows the last backslash of the returned path.
        assertEquals("2024_0102_100500_007.JPG", photos.get(0).name);
        assertEquals(3, photos.get(0).makeType);
    }
}
