package com.mivitra.charge.beans;

/**
 * The chosen picture: its compressed JPEG as Base64 and the compressed file's path.
 */
public class PicBase64DataBean extends JsMsgBean {
    private String picBase64;
    private String localPicPath;

    public PicBase64DataBean(String picBase64, String localPicPath) {
        this.picBase64 = picBase64;
        this.localPicPath = localPicPath;
    }
}
