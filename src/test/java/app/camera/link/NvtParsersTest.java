/*
 * Feeds hand-built XML replies through the reply parsers and checks what ends up on one shared
 * Device and on the event bus. Each reply goes through the socket message parser, which produces
 * an HttpResponse. That response then gets this test's device as both target and device, so the
 * handlers write into dev.params, dev.status and dev.recordInfo. CameraEBusMsg events are caught
 * by the subscriber registered in setUp and kept in arrival order, so the last test can compare
 * the exact sequence of message ids. The file list test reads its results from the album module's
 * remote resource service.
 */
package app.camera.link;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.album.remote.sync.RemoteFileListParser;
import app.camera.api.device.nvt.handler.ConfigHandler;
import app.camera.api.handler2.DeviceStatusHandler;
import app.camera.api.handler2.SdCardListHandler;
import lib.net.api.ApiResult;
import lib.net.api.HttpResponse;
import lib.shared.framework.net.parser.impl.socket.SocketMessageParser;

import com.dalterex.app.AppTestSupport;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.album.service.RemoteResService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The NVT reply parsers: settings XML, SD card list and state, file list and pushed mail messages. */
@RunWith(RobolectricTestRunner.class)
public class NvtParsersTest {
    /**
     * Message ids in arrival order. A copy-on-write list lets adds from whichever thread posts and
     * the test's final read proceed without interfering.
     */
    private final List<Integer> events = new CopyOnWriteArrayList<>();
    private final Device dev = new Device();

    @Before
    public void setUp() {
        dev.devType = 1;
        dev.devApiType = 1;
        // Registering per test and unregistering in tearDown keeps this instance from collecting
        // events meant for another test.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // Runs after unregister, so events posted during shutdown are not recorded.
        AppTestSupport.shutDown();
    }

    @Subscribe
    public void onEvent(CameraEBusMsg msg) {
        events.add(msg.msgId);
    }

    private HttpResponse reply(String body) {
        // An XML declaration is put in front of the body before the socket parser reads it. The
        // cast relies on that parser returning an HttpResponse for this input.
        HttpResponse r = (HttpResponse) new SocketMessageParser().parse("<?xml version=\"1.0\"?>\n" + body, 200);
        // Target and device both point at the shared dev, so whichever one a handler uses, its
        // writes land where the asserts look.
        r.target = dev;
        r.device = dev;
        return r;
    }

    private static String function(int cmd, int status, String body) {
        // Builds the common reply envelope, with Cmd and Status first and the body as their
        // siblings. For example, function(2003, -21, "") gives
        // <Function><Cmd>2003</Cmd><Status>-21</Status></Function>.
        return "<Function><Cmd>" + cmd + "</Cmd><Status>" + status + "</Status>" + body + "</Function>";
    }

    @Test
    public void settingsXmlGivesOptionsResolutionsAndValuesAndAnErrorStatusIsTheCode() {
        ConfigHandler h = new ConfigHandler();
        h.handleResponse(AbsApi.Config_All_Capability, reply(function(3031, 0,
                "<Item><Cmd>2003</Cmd><Option><Index>0</Index><Id>1MIN</Id></Option>"
                        + "<Option><Index>1</Index><Id>3MIN</Id></Option></Item>")));
        // Option Index values become the options and Id values the labels, both in document order.
        assertArrayEquals(new String[]{"0", "1"}, dev.params.recordFileDurationOptions);
        assertArrayEquals(new String[]{"1MIN", "3MIN"}, dev.params.recordFileDurationLabels);
        h.handleResponse(AbsApi.Config_Video_RecordResolution_Capability, reply(function(3030, 0,
                "<Item><Index>0</Index><Name>1080P</Name><Width>1920</Width><Height>1080</Height><FrameRate>30</FrameRate></Item>"
                        + "<Item><Index>3</Index><Name>VGA</Name><Width>640</Width><Height>480</Height><FrameRate>30</FrameRate></Item>")));
        // Each Item becomes one resolution entry. The second entry keeps its Index of 3 and its
        // width of 640.
        assertEquals(2, dev.params.videoGraphicQCOptions.size());
        assertEquals(640, dev.params.videoGraphicQCOptions.get(1).width);
        // The values reply is a flat run of Cmd/Status pairs. Status 3 for 2002 picks the
        // resolution whose Index is 3, which is VGA, not list position 3, since the list holds
        // only two entries.
        h.handleResponse(AbsApi.Config_All_Items_Value, reply(function(3014, 0,
                "<Cmd>2003</Cmd><Status>1</Status><Cmd>2007</Cmd><Status>1</Status><Cmd>2002</Cmd><Status>3</Status>")));
        assertEquals(1, dev.params.recordFileDuration);
        assertEquals(1, dev.params.voiceMicrophone);
        assertEquals("VGA", dev.params.videoGraphicQC.name);

        ApiResult refused = reply(function(2003, -21, ""));
        h.handleResponse(AbsApi.Config_Video_FileDuration, refused);
        // A non-zero Status in the reply is copied into the result's code, here -21.
        assertEquals(-21, refused.code);
    }

    @Test
    public void sdCardListAndSdStateCodes() {
        // Two cards listed out of Index order. The second option has Index 1 and Type 0; the first
        // has Index 2 and no Type element.
        String card = "<Option><Driver>B:\\</Driver><Name>EMMC</Name><FreeSize>100</FreeSize><TotalSize>400</TotalSize><Index>2</Index></Option>"
                + "<Option><Driver>A:\\</Driver><Name>SD Card</Name><FreeSize>10</FreeSize><TotalSize>30</TotalSize><Index>1</Index><Type>0</Type></Option>";
        new SdCardListHandler().handleResponse(AbsApi.Manage_Sdcard_List, reply(function(8189, 0, card)));
        DeviceParamInfo p = dev.params;
        // Options come out sorted by Index, 1 before 2. The entry with Index 1 gets the label TF
        // Card instead of its Name.
        assertArrayEquals(new String[]{"1", "2"}, p.sdcardOptions);
        assertArrayEquals(new String[]{"TF Card", "EMMC"}, p.sdcardLabels);
        // Used space is TotalSize minus FreeSize, so 30 - 10 = 20.
        assertEquals(20, p.storageList.get(0).sdUsed);
        // The entry without a Type element reports type "2".
        assertEquals("2", p.storageList.get(1).type);
        // a camera without cards keeps the list it gave before
        new SdCardListHandler().handleResponse(AbsApi.Manage_Sdcard_List, reply(function(8189, 0, "")));
        assertEquals(2, p.storageList.size());

        DeviceStatusHandler status = new DeviceStatusHandler();
        // Each row is {Value sent in the reply, sdcardState expected}. The value is concatenated
        // as a decimal int, so 0x11 goes out as 17 and must give 11.
        int[][] valueToState = {{1, 0}, {0, 2}, {2, 10}, {0x11, 11}, {0x21, 9}, {5, 99}};
        for (int[] c : valueToState) {
            status.handleResponse(AbsApi.DEV_SDCARD_STATUS_QUERY, reply(function(3024, 0, "<Value>" + c[0] + "</Value>")));
            // The message names the Value, since all rows share one assert.
            assertEquals("value " + c[0], c[1], dev.status.sdcardState);
        }
    }

    @Test
    public void fileListSortsVideosLockedFilesAndPhotos() {
        // Four entries: a video under MOVIE, one under MOVIE\RO with ATTR 21, a photo under PHOTO,
        // and one with only a NAME.
        String files = "<LIST>"
                + "<ALLFile><File><NAME>2026_12_15_120000_000.MP4</NAME><FPATH>A:\\CARDV\\MOVIE\\2026_12_15_120000_000.MP4</FPATH>"
                + "<SIZE>1000</SIZE><TIME>2026/12/15 12:00:00</TIME><ATTR>20</ATTR></File></ALLFile>"
                + "<ALLFile><File><NAME>2026_12_15_120300_001.MP4</NAME><FPATH>A:\\CARDV\\MOVIE\\RO\\2026_12_15_120300_001.MP4</FPATH>"
                + "<SIZE>1000</SIZE><TIME>2026/12/15 12:03:00</TIME><ATTR>21</ATTR></File></ALLFile>"
                + "<ALLFile><File><NAME>2026_12_15_120100_000.JPG</NAME><FPATH>A:\\CARDV\\PHOTO\\2026_12_15_120100_000.JPG</FPATH>"
                + "<SIZE>500</SIZE><TIME>2026/12/15 12:01:00</TIME><ATTR>20</ATTR></File></ALLFile>"
                + "<ALLFile><File><NAME>no_path.MP4</NAME></File></ALLFile></LIST>";
        RemoteFileListParser.parseFileList(Collections.<ApiResult>singletonList(reply(files)));
        RemoteResService remote = DalterexSDK.getModule(AlbumService.class).remoteResService;
        // One playback, one warn and one event entry cover three of the four files, so the entry
        // without FPATH lands in none of these lists.
        assertEquals(1, remote.playbackFileList.size());
        // The remote URL drops the drive prefix and turns backslashes into slashes.
        assertEquals("/CARDV/MOVIE/2026_12_15_120000_000.MP4", remote.playbackFileList.get(0).remoteUrl);
        assertEquals(1, remote.warnFileList.size());
        assertEquals(1, remote.eventFileList.size());
        // Card usage sums SIZE plus 4096 for each of the three files with a path: 2500 + 3 × 4096
        // = 14788.
        assertEquals(1000 + 4096 + 1000 + 4096 + 500 + 4096, dev.params.sdUsed);
    }

    @Test
    public void pushedMailMessagesReachTheDeviceAndTheBus() {
        // The parser is bound to dev, so onReceive writes straight into that device.
        NvtSocketMailParser parser = new NvtSocketMailParser(dev);
        // Seven pushes sent in order, including text that is not XML and the unknown Cmd 9999. The
        // mails after them are still handled.
        String[] mails = {function(3020, 0, ""), function(3020, 3, ""), function(8003, 1, ""),
                function(8007, 0, "<Value>80</Value>"), function(8004, 2, ""), "not xml", function(9999, 0, "")};
        for (String mail : mails) {
            byte[] bytes = mail.getBytes(StandardCharsets.UTF_8);
            // Each mail is passed as raw bytes with its length, the same form onReceive takes from
            // the socket.
            parser.onReceive(bytes, bytes.length);
        }
        assertTrue(dev.recordInfo.isStarted);
        assertEquals(1, dev.params.voiceMicrophone);
        assertEquals(-999, dev.status.gpsStatus);
        assertEquals(80, dev.status.batteryCapactiy);
        assertEquals(2, dev.status.getBatteryStatus());
        // Five ids for seven mails: the non-XML text and Cmd 9999 post nothing, and the rest post
        // one id each, in the order sent.
        assertEquals(java.util.Arrays.asList(589834, 589830, 589831, 264454, 264453), events);
    }
}
