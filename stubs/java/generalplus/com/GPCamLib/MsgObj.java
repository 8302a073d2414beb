package generalplus.com.GPCamLib;

/**
 * Stand-in for the GeneralPlus GPCamLib SDK: one status callback from the camera (command index,
 * type, mode, command id and the data bytes).
 */
public class MsgObj {
    public int i32CMDIndex;
    public int i32Type;
    public int i32Mode;
    public int i32CMDID;
    public int i32DataSize;
    public byte[] pbyData;
}
