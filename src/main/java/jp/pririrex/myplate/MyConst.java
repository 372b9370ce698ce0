/*
 * Shared constants: string action and key names, integer mode and selection codes, font asset
 * names, request codes and size limits. Several int groups use ranges that don't overlap, while
 * some string constants hold identical values and so compare equal.
 */
package jp.pririrex.myplate;

import android.view.WindowManager;

public class MyConst
  {
    public static final String DESIGN                = "design";
    public static final String COLOR                 = "color";
    public static final String NATURAL               = "naturarl";
    public static final String PLATE_BTN             = "plateBtn";
    public static final String CANCEL_BTN            = "canselBtn";
    public static final String LOAD_CAR_IMAGE_BTN    = "loadCarImage";
    public static final String CAMERA_IMAGE_BTN      = "camerabtn";
    public static final String ADD_PLATE_BTN         = "addPlateBtn";
    public static final String SETTING_BTN           = "setting_btn";


    public static final String HELP_BTN              = "helpBtn";
    public static final String INFO_BTN              = "info_btn";
    public static final String BACK_BTN = "backBtn";

    public static final String EDIT_IMAGE            = "edit_image";
    /**
     * EDIT_IMAGE2 holds the same string as EDIT_IMAGE, so an equals comparison cannot tell them
     * apart, and the two cannot both be case labels in one switch.
     */
    public static final String EDIT_IMAGE2           = "edit_image";
    public static final String RESET_IMAGE           = "reset_image";
    public static final String EDIT_MIRROR           = "edit_mirror";
    public static final String EDIT_ROTATE           = "edit_rotate";
    public static final String Edit_TRANSP           = "edit_transp";
    public static final String EDIT_CROP             = "edit_crop";
    public static final String RESET                 = "reset";
    public static final String FILL_COLOR            = "fill_color";
    public static final String RESET_POSITION        = "reset_position";
    public static final String SERCH_POSITION        = "serch_position";
    public static final String TRANSP_RESET          = "transp_reset";


    public static final String ZOOM                  = "zoom";
    public static final String SAVE                  = "save";
    /**
     * SAVE_PLATE holds the same value as SAVE, with the same consequence as the EDIT_IMAGE pair.
     */
    public static final String SAVE_PLATE            = "save";

    public static final String IMAGE_EDIT_OK         = "ok";
    public static final String MODE_NORMAL           = "mode_normal";
    public static final String MODE_ROTATE           = "mode_rotate";
    public static final String MODE_MIRROR           = "mode_mirror";
    public static final String MODE_CROP             = "mode_crop";
    public static final String MODE_CUT              = "mode_cut";
    public static final String MODE_IMAGE_EDIT_MIRROR_HORIZONTAL= "mirror_hjorizontal";
    /**
     * Holds the same string as MIRROR_VERTICAL below, so the two compare equal.
     */
    public static final String MODE_IMAGE_EDIT_MIRROR_VERTICAL = "mirror_vertical";
    public static final String MODE_SPOITO_MODE = "mode_spoito";
    public static final String MODE_EDIT_IMAGE   = "mode_edit_image";

    public static final String BACK    = "back";

    public static final String SET_PLATE_POSITION_OK = "set_plate_position_ok";
    public static final String CROP_PLATE_OK         = "crop_plate_ok";

    public static final String RE_SET_CROP_PLATE     = "reset_crop_plate";

    public  static final String LOAD_IMAGE            = "load_image";

    public static final String ADD_IMAGE             = "add_image";
    public static final String ADD_TEXT              = "add_text";

    public static final String ADD_TEXT_RESET        = "add_text_reset";
    public static final String ADD_TEXT_COLOR        = "add_text_color";
    public static final String ADD_TEXT_FONT         = "add_text_font";

    public static final String FREE_PEN              = "free_pen";
    public static final String FREE_PEN_COLOR        = "freePenCOlor";
    public static final String FREE_PEN_RESET        = "free_pen_reset";

    public static final String COLLAGE_MODE          ="collage_mode";
    public static final String SUPOITO_OK            = "supoito_ok";
    public static final String CLOSE_PLATE_EDIT      = "close_plate_edit";
    public static final  String FROM_WHITCH_ACTIVITY = "from_whitch_Activity";
    public static final  String  CAMERA_OR_GALLERY   = "camera_or_gallery";
    public static final int  FROM_MAIN  =1;
    public static final int  FROM_TOP   =0;

    /**
     * Here gallery is 0 and camera is 1, the reverse of REQUESTCODE_CAMERA and REQUESTCODE_GALLERY
     * below, so the two pairs cannot be swapped for each other.
     */
    public static final int FROM_GALLERY = 0;
    public static final int FROM_CAMERA = 1;

    /**
     * NOT_SELECTED at 0 and SELECT_RECT at 9 lie outside the mark values 1 to 8 below, so one int
     * can hold any of these without ambiguity.
     */
    public static final int NOT_SELECTED = 0;
    public static final int SELECT_RECT = 9;

    /**
     * The mode ints take 0 to 3 and 7 to 12, which leaves 4 to 6 to the GOUSEI_MODE values, so the
     * two sets never collide; MODE_EDIT_IMAGE_CUT shares 9 with SELECT_RECT.
     */
    public static final int MODE_CROP_PLATE=0;
    public static final int MODE_SET_PLATE_POSITION=1;
    public static final int MODE_PREVIEW   = 2;
    public static final int MODE_PREVIEW_ZOOM = 3;
    public static final int MODE_PREVIEW2 = 7;

    public static final int MODE_EDIT_IMAGE_NORMAL = 8;
    public static final int MODE_EDIT_IMAGE_CUT = 9;
    /**
     * MIRROR is 11 and ROTATE is 10, not in declaration order.
     */
    public static final int MODE_EDIT_IMAGE_MIRROR = 11;
    public static final int MODE_EDIT_IMAGE_ROTATE = 10;
    public static final int MODE_SUPOITO=12;


    /**
     * FAKE_WIDTH by FAKE_HEIGHT has a 16:9 proportion, since 1280 / 720 ≈ 1.78.
     */
    public static final float  FAKE_WIDTH = 1280.0f;
    public static final float  FAKE_HEIGHT = 720.0f;

    public static final float  RATIO_JAPAN = 0.50f;
    public static final float  RATIO_EU = 0.20f;

    /**
     * Four marks per group: select marks take 1 to 4 and position marks take 5 to 8, so a value
     * alone tells both the group and the mark.
     */
    public static final int PLATE_SELECT_MARK_LU = 1;
    public static final int PLATE_SELECT_MARK_RD = 2;
    public static final int PLATE_SELECT_MARK_LD = 3;
    public static final int PLATE_SELECT_MARK_RU = 4;

    public static final int PLATE_POSITION_MARK_LU = 5;
    public static final int PLATE_POSITION_MARK_RD = 6;
    public static final int PLATE_POSITION_MARK_LD = 7;
    public static final int PLATE_POSITION_MARK_RU = 8;

    public static final int GOUSEI_MODE_PLATE = 4;
    public static final int GOUSEI_MODE_COLOR = 5;
    public static final int GOUSEI_MODE_MOSAIC = 6;

    /**
     * Asset file names that ItemDialogUtility loads through Typeface.createFromAsset for fontType
     * 0 to 5, in this order; each file must exist in the assets folder or loading fails.
     */
    public static final String FONTTYPE_A = "cabin.otf";
    public static final String FONTTYPE_B = "bungee.otf";
    public static final String FONTTYPE_C = "amaranth.otf";
    public static final String FONTTYPE_D = "courier.ttf";
    public static final String FONTTYPE_E = "limelight.ttf";
    public static final String FONTTYPE_F = "pacifico.ttf";

    /**
     * Three distinct request codes, 0 to 2, with RESULT_SELECT_DESIGN at 20, apart from them.
     */
    public static final int REQUESTCODE_CAMERA = 0;
    public static final int REQUESTCODE_GALLERY = 1;
    public static final int REQUESTCODE_PLATE_EDIT = 2;
    public static final int RESULT_SELECT_DESIGN = 20;

    public static final int MAX_FREE_PEN = 500;

    /**
     * WC and MP are short names for the WindowManager.LayoutParams WRAP_CONTENT and MATCH_PARENT
     * sizes.
     */
    public static final int WC = WindowManager.LayoutParams.WRAP_CONTENT;
    public static final int MP = WindowManager.LayoutParams.MATCH_PARENT;

  public static final int    MAXIMUM_OF_PIXEL = 2001;
  public static final int    MAXIMUM_OF_PIXEL2 = 501 ;
  public static final String MIRROR_HORIZONTAL = "mirror_horizontal";
  public static final String MIRROR_VERTICAL= "mirror_vertical";

  }
