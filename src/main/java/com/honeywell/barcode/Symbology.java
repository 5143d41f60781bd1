package com.honeywell.barcode;

/**
 * Symbology list
 *
 */
public final class Symbology {
    /** UPC_A */
    public static final int UPCA = 436273169;
    /** UPC_A 2 Char Addenda */
    public static final int UPCA_2CHAR_ADDENDA = 436273156;
    /** UPC_A 5 Char Addenda */
    public static final int UPCA_5CHAR_ADDENDA = 436273157;
    /** UPC_E0 */
    public static final int UPCE0 = 436277249;
    /** UPC_E1 */
    public static final int UPCE1 = 436277250;
    /** UPC_E With Expand Capacity */
    public static final int UPCE_EXPAND = 436277251;
    /** UPC_E 2 Char Addenda */
    public static final int UPCE_2CHAR_ADDENDA = 436277254;
    /** UPC_E 5 Char Addenda */
    public static final int UPCE_5CHAR_ADDENDA = 436277255;
    /** EAN8 */
    public static final int EAN8 = 436281345;
    /** EAN8 2 Char Addenda */
    public static final int EAN8_2CHAR_ADDENDA = 436281347;
    /** EAN8 5 Char Addenda */
    public static final int EAN8_5CHAR_ADDENDA = 436281348;
    /** EAN13 */
    public static final int EAN13 = 436285441;
    /** EAN13 ISBN */
    public static final int EAN13_ISBN = 436285447;
    /** EAN13 2 Char Addenda */
    public static final int EAN13_2CHAR_ADDENDA = 436285443;
    /** EAN13 5 Char Addenda */
    public static final int EAN13_5CHAR_ADDENDA = 436285444;
    /** Code128 */
    public static final int CODE128 = 436289537;
    /** GS1_128 */
    public static final int GS1_128 = 436293633;
    /** C128 ISBT */
    public static final int C128_ISBT = 436289541;
    /** Code39 (Commonly known as "3 of 9") */
    public static final int CODE39 = 436297729;
    /** Coupon */
    public static final int COUPON_CODE = 436232193;
    /** Trioptic */
    public static final int TRIOPTIC = 436305921;
    /** I2of5 (Interleaved 2 of 5) */
    public static final int I25 = 436310017;
    /** S25 (Standard 2 of 5) */
    public static final int S25 = 436314113;
    /** IATA25 (IATA 2 of 5) */
    public static final int IATA25 = 436318209;
    /** M25 (Matrix 2 of 5) */
    public static final int M25 = 436322305;
    /** Code93 */
    public static final int CODE93 = 436326401;
    /** Code11 */
    public static final int CODE11 = 436330497;
    /** Codabar (USD-4 Codabar) */
    public static final int CODABAR = 436334593;
    /** Telepen Code */
    public static final int TELEPEN = 436338689;
    /** MSI Code */
    public static final int MSI = 436342785;
    /** RSS 14 (formerly RSS) */
    public static final int RSS_14 = 436346881;
    /** RSS LIMITED */
    public static final int RSS_LIMITED = 436346882;
    /** RSS EXPANDED */
    public static final int RSS_EXPANDED = 436346883;
    /** CodeBlockF symbol */
    public static final int CODABLOCK_F = 436350977;
    /** PDF417 */
    public static final int PDF417 = 436355073;
    /** MicroPDF (MicroPDF) */
    public static final int MICROPDF = 436359169;
    /** Composite */
    public static final int COMPOSITE = 436363265;
    /** UPC-E1 composite symbol, the link flag has been set */
    public static final int COMPOSITE_WITH_UPC = 436363268;
    /** Aztec */
    public static final int AZTEC = 436367361;
    /** Maxicode */
    public static final int MAXICODE = 436371457;
    /** Data Matrix */
    public static final int DATAMATRIX = 436375553;
    /** DataMatrix Rectangular */
    public static final int DATAMATRIX_RECTANGLE = 453152779;
    /** QR (QR Code) */
    public static final int QR = 436379649;
    /** Chinese Sensible Code (HanXin) */
    public static final int HANXIN = 436383745;
    /** Hong Kong 2of5 (16-length) */
    public static final int HK25 = 436387841;
    /** Korea Post Code */
    public static final int KOREA_POST = 437256193;
    /** OCR (OCR Code) */
    public static final int OCR = 436391937;
    /** AUSTRALIAN POST 4-character fixed-length numeric data according to AS 4590-1999 Chapter 13 (with CC fields, with Check Character). */
    public static final int POSTAL_GROUP_1 = 1;
    /** AUSTRALIAN POST 8-character fixed-length numeric data according to AS 4590-1999 Chapter 13 (with Check Character) often product tracking numbers. */
    public static final int POSTAL_GROUP_2 = 2;
    /** AUSTRALIAN POST 16-character fixed-length numeric data according to AS 4590-1999 Chapter 13 (with Check Character). */
    public static final int POSTAL_GROUP_3 = 3;
    /** AUSTRALIAN POST 32-character  fixed-length numeric/alphanumeric data according to AS 4590-1999 Chapter 13 (with Check Character). */
    public static final int POSTAL_GROUP_4 = 4;
    /** AUSTRALIAN POST 8-character  fixed-length numeric data according to AS 4590-1999 Chapter 13 (with Check Character) DPID. */
    public static final int POSTAL_GROUP_5 = 5;
    /** AUSTRALIAN POST 11-character  fixed-length numeric data according to AS 4590-1999 Chapter 13 (with Check Character)  DPID. */
    public static final int POSTAL_GROUP_6 = 6;
    /** INFOMAIL - 2- or 4-field CC, each 1~9 variable-length numeric or alphanumeric data (with check character), where CC: Customer claim number, Space:, Barcode No: Barcode number, Invoice No: Invoice no. for the item, Customer Code: Customer account number.Any combination of the mutually-optional fields may appear in any order separated by spaces. May begin or end with  or a space. Several sets of the mutually-optional fields may be used with one Customer Code. */
    public static final int POSTAL_GROUP_7 = 7;
    /** INTELLIGENT MAIL - 20-, 25-, 29- or 31-character fixed-length numeric data according to CASS and NCSC standards (with Check Character). Consists of Group 1 + 9 digits + Group 3. */
    public static final int POSTAL_GROUP_8 = 8;
    /** JAPAN POST - 7-character fixed-length numeric data according to JP Post specification (with Check Character). */
    public static final int POSTAL_GROUP_9 = 9;
    /** JAPAN POST - 10-character fixed-length numeric data according to JP Post specification (with Check Character). */
    public static final int POSTAL_GROUP_10 = 10;
    /** KIX CODE - 6-character fixed-length alphanumeric data according to KIX specification. */
    public static final int POSTAL_GROUP_11 = 11;
    /** KIX CODE - 9-character fixed-length alphanumeric data according to KIX specification. */
    public static final int POSTAL_GROUP_12 = 12;
    /** KOREA POST - 6- or 12-character fixed-length numeric data according to Korea Post specification. */
    public static final int POSTAL_GROUP_13 = 13;
    /** NETHERLANDS POST - 4-character fixed-length alphanumeric data according to KIX specification. */
    public static final int POSTAL_GROUP_14 = 14;
    /** NETHERLANDS POST - 6-character fixed-length alphanumeric data according to KIX specification. */
    public static final int POSTAL_GROUP_15 = 15;
    /** POSTNET - 6-, 10-, 11- or 12- digit variable-length postal codes according to USPS specification (with Check Character). */
    public static final int POSTAL_GROUP_16 = 16;
    /** FICS POSTNET - 6- or 10-digit fixed-length postal barcode according to USPS specification (with Check Character). Note: Only decodes symbols that contains all barcode elements (start/stop bars included). */
    public static final int POSTAL_GROUP_17 = 17;
    /** FICS BUSINESS REPLY MAIL (BRM), Code A - 1- to 3-character numeric Barrier Free ID (BFI) with 1- to 5-character alphabetic Business Reply Code (BRC). Note: May have leading padding spaces. Optional leading 2 && space in some non-US locations. */
    public static final int POSTAL_GROUP_18 = 18;
    /** FICS BUSINESS REPLY MAIL (BRM), Code B - 1- to 3-character numeric Barrier Free ID (BFI) with 1- to 3-character alphabetic Business Reply Code (BRC). Note: May have leading padding spaces. Optional leading 2 && space in some non-US locations. */
    public static final int POSTAL_GROUP_19 = 19;
    /** FICS BUSINESS REPLY MAIL (BRM), Code C - 1- to 3-character numeric Barrier Free ID (BFI) with no BRC. Note: May have leading padding spaces. Optional leading 2 && space in some non-US locations. */
    public static final int POSTAL_GROUP_20 = 20;
    /** FICS CUSTOMER BRM, Code D - 1- to 3-character numeric Barrier Free ID (BFI) with 5-, 7-, 9- or 11- digit Customer Code. Note: May have leading padding spaces. Optional leading 2 && space in some non-US locations. */
    public static final int POSTAL_GROUP_21 = 21;
    /** FICS BUSINESS REPLY MAIL (BRM), Code E - 1- to 3-character numeric Barrier Free ID (BFI) with 7- or 12- character Intelligent BRC. Note: May have leading padding spaces. Optional leading 2 && space in some non-US locations. */
    public static final int POSTAL_GROUP_22 = 22;
    /** CUSTOMER SPECIFIC INFOMAIL, Code F - 6-character J1 field with 3-, 4- or 5-character J2 field and an optional 4-character J3 field. Note: Fields may have leading padding spaces.  Fixed field lengths apply. Any combination of the mutually-optional fields may appear in any order.  May begin or end with \ or a space. Several sets of the mutually-optional fields may be used with one Customer Code. */
    public static final int POSTAL_GROUP_23 = 23;
    /** ROYAL MAIL 18-length CSI Sequencing code. - FICS BRM, Code F - 6-character J1 field with 3-, 4- or 5-character J2 field and an optional 4-character J3 field. Note: Fields may have leading padding spaces.  Fixed field lengths apply. Any combination of the mutually-optional fields may appear in any order. May begin or end with \ or a space. Several sets of the mutually-optional fields may be used with one Customer Code. */
    public static final int POSTAL_GROUP_24 = 24;
    /** ROYAL MAIL 18-length CSI Sort Type code. - FICS CUSTOMER BRM, Code H - 6-character J1 field with 5-, 7- or 9-character J2 field and an optional 4-character J3 field. Note: Fields may have leading padding spaces.  Fixed field lengths apply. Any combination of the mutually-optional fields may appear in any order. May begin or end with \ or a space. Several sets of the mutually-optional fields may be used with one Customer Code. */
    public static final int POSTAL_GROUP_25 = 25;
    /** ROYAL MAIL 26-length CSI Sequencing codeZ- FICS BRM, Code F - 6-character J1 field with 3-, 4- or 5-character J2 field and an optional 4-character J3 field. Note: Fields may have leading padding spaces.  Fixed field lengths apply. Any combination of the mutually-optional fields may appear in any order. May begin or end with \ or a space. Several sets of the mutually-optional fields may be used with one Customer Code. */
    public static final int POSTAL_GROUP_26 = 26;
    /** ROYAL MAIL 26-length CSI Sortation Type code. -A FICS CUSTOMER BRM, Code H - 6-character J1 field with 5-, 7- or 9-character J2 field and an optional 4-character J3 field. Note: Fields may have leading padding spaces.  Fixed field lengths apply. Any combination of the mutually-optional fields may appear in any order. May begin or end with \ or a space. Several sets of the mutually-optional fields may be used with one Customer Code. */
    public static final int POSTAL_GROUP_27 = 27;
    /** ROYAL MAIL Vertical Clustering code. - FICS CUSTOMER BRM, Code D - 1- to 3-character numeric Barrier Free ID (BFI) with 5-, 7-, 9- or 11- digit Customer Code. Note: May have leading padding spaces. Optional leading 2 && space in some non-US locations. */
    public static final int POSTAL_GROUP_28 = 28;
    /** ROYAL MAIL Customer code hard to HARD to DC DPS code. - FICS CUSTOMER BRM, Code D - 1- to 3-character numeric Barrier Free ID (BFI) with 5-, 7-, 9- or 11- digit Customer Code. Note: May have leading padding spaces. Optional leading 2 && space in some non-US locations. */
    public static final int POSTAL_GROUP_29 = 29;
    /** FICS BRM, Code F, RM4SCC, KIX - 6-character J1 field with 3-, 4- or 5-character J2 field and an optional 4-character J3 field. Note: Fields may have leading padding spaces.  Fixed field lengths apply. Any combination of the mutually-optional fields may appear in any order. May begin or end with \ or a space. Several sets of the mutually-optional fields may be used with one Customer Code. */
    public static final int POSTAL_GROUP_30 = 30;
    /**
     * All symbologies
     */
    public static final int SYMS[] =
    {
        UPCA,
        UPCA_2CHAR_ADDENDA,
        UPCA_5CHAR_ADDENDA,
        UPCE0,
        UPCE1,
        UPCE_EXPAND,
        UPCE_2CHAR_ADDENDA,
        UPCE_5CHAR_ADDENDA,
        EAN8,
        EAN8_2CHAR_ADDENDA,
        EAN8_5CHAR_ADDENDA,
        EAN13,
        EAN13_2CHAR_ADDENDA,
        EAN13_5CHAR_ADDENDA,
        EAN13_ISBN,
        CODE128,
        GS1_128,
        C128_ISBT,
        CODE39,
        COUPON_CODE,
        TRIOPTIC,
        I25,
        S25,
        IATA25,
        M25,
        CODE93,
        CODE11,
        CODABAR,
        TELEPEN,
        MSI,
        RSS_14,
        RSS_LIMITED,
        RSS_EXPANDED,
        CODABLOCK_F,
        PDF417,
        MICROPDF,
        COMPOSITE,
        COMPOSITE_WITH_UPC,
        AZTEC,
        MAXICODE,
        DATAMATRIX,
        DATAMATRIX_RECTANGLE,
        QR,
        HANXIN,
        HK25,
        KOREA_POST,
        OCR
    };
};
