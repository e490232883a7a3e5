/*
 * Gathers Android resource identifiers into nested classes by resource kind, so other classes
 * import one group, such as ViewIds or LayoutIds, instead of the generated R class. Most fields
 * copy the same-named field of this package's R; some, including every MenuIds field, hold integer
 * literals. StyleableIds pairs the SView2DItem attribute array with the positions its entries are
 * read at.
 */
package ht.sview2d.frame;

/**
 * @Description: 资源引用类
 */
public final class ResourceIds {
    
    /**
     * String类型
     */
    public static final class StringIds {
    	/**
    	 * String resource ids; each equals the R.string field of the same name.
    	 */
    	public static final int app_name = R.string.app_name;
    	public static final int layout_list = R.string.layout_list;
    	public static final int back = R.string.back;
    	public static final int layer_list = R.string.layer_list;
    	public static final int about = R.string.about;
		public static final int Share = R.string.Share;
    	public static final int search_result_nulll = R.string.search_result_nulll;
    	public static final int search_key_list = R.string.search_key_list;
    	public static final int file_list = R.string.file_list;
    	public static final int sure = R.string.sure;
    	public static final int no_relat_info = R.string.no_relat_info;
		public static final int cancel = R.string.cancel;
    	public static final int help = R.string.help;
    	public static final int isexit = R.string.isexit;
    	public static final int sview_reset = R.string.sview_reset;
    	public static final int sview_repair = R.string.sview_repair;
	}

	/**
	 * layout,布局类
	 */
	public static final class LayoutIds {
		
		/**
		 * Layout ids, each equal to the same-named R.layout field. sview2dbutton_item is the
		 * layout SView2DItem inflates into itself, so it must contain views with ids
		 * sviewitem_lay, sviewitem_img and sviewitem_text.
		 */
		public static final int sview2dbutton_item = ht.sview2d.frame.R.layout.sview2dbutton_item;
		public static final int sview2d_color_pop = ht.sview2d.frame.R.layout.sview2d_color_pop;
		public static final int listrow = ht.sview2d.frame.R.layout.listrow;
        public static final int main = ht.sview2d.frame.R.layout.main;
        public static final int sview2d_quickbar = ht.sview2d.frame.R.layout.sview2d_quickbar;
    	public static final int sv2dbase_mainview = ht.sview2d.frame.R.layout.sv2dbase_mainview;
		public static final int sview2d_dialog_layer_list_item = ht.sview2d.frame.R.layout.sview2d_dialog_layer_list_item;
		public static final int s2d_color_picker=ht.sview2d.frame.R.layout.s2d_color_picker;
		public static final int sview2d_dialog_layout_list_item = ht.sview2d.frame.R.layout.sview2d_dialog_layout_list_item;
		public static final int sview2d_commandbar = ht.sview2d.frame.R.layout.sview2d_commandbar;
		public static final int sview2d_dialog_perspective = ht.sview2d.frame.R.layout.sview2d_dialog_perspective;
    	public static final int sview2d_frame_view = ht.sview2d.frame.R.layout.sview2d_frame_view;
    	public static final int sview2d_dialog_layer = ht.sview2d.frame.R.layout.sview2d_dialog_layer;

    }
	
	/**
	 * drawable 图像类
	 *
	 */
	public static final class DrawableIds {

		/**
		 * Drawable ids; most equal the R.drawable field of the same name, and two are integer
		 * literals.
		 */
		public static final int sview_toolbar_black_bg = ht.sview2d.frame.R.drawable.sview_toolbar_black_bg;
        public static final int sview_button_bg = ht.sview2d.frame.R.drawable.sview_button_bg;
        public static final int sview_ani_more_loop = ht.sview2d.frame.R.drawable.sview_ani_more_loop;
		public static final int sview_assembly_view = ht.sview2d.frame.R.drawable.sview_assembly_view;
        public static final int sview_save_explosion = ht.sview2d.frame.R.drawable.sview_save_explosion;

        public static final int sview_perspective_axis = ht.sview2d.frame.R.drawable.sview_perspective_axis;
        public static final int sview_perspective_behind = ht.sview2d.frame.R.drawable.sview_perspective_behind;
        public static final int sview_perspective_bottom = ht.sview2d.frame.R.drawable.sview_perspective_bottom;
        public static final int sview_perspective_front = ht.sview2d.frame.R.drawable.sview_perspective_front;
        public static final int sview_perspective_left = ht.sview2d.frame.R.drawable.sview_perspective_left;
        public static final int sview_perspective_onlytri = ht.sview2d.frame.R.drawable.sview_perspective_onlytri;
        public static final int sview_perspective_right = ht.sview2d.frame.R.drawable.sview_perspective_right;
        public static final int sview_perspective_solid = ht.sview2d.frame.R.drawable.sview_perspective_solid;
        public static final int sview_perspective_solidandwire = ht.sview2d.frame.R.drawable.sview_perspective_solidandwire;
        public static final int sview_perspective_top = ht.sview2d.frame.R.drawable.sview_perspective_top;
        public static final int sview_perspective_transparent = ht.sview2d.frame.R.drawable.sview_perspective_transparent;
        public static final int sview_perspective_triangle = ht.sview2d.frame.R.drawable.sview_perspective_triangle;
        public static final int sview_perspective_wire = ht.sview2d.frame.R.drawable.sview_perspective_wire;
        public static final int sview2d_tab_button_style = ht.sview2d.frame.R.drawable.sview2d_tab_button_style;
        public static final int sview2d_cell_selected = 2130838098;
        public static final int sview2d_popup_view_style = ht.sview2d.frame.R.drawable.sview2d_popup_view_style;
		public static final int color_picker = ht.sview2d.frame.R.drawable.color_picker;
		public static final int color_range = ht.sview2d.frame.R.drawable.color_range;
		public static final int sview2d_button_press = ht.sview2d.frame.R.drawable.sview2d_button_press;
        public static final int sview2d_resflash = 2130838105;
        public static final int sview2d_home = ht.sview2d.frame.R.drawable.sview2d_home;
        public static final int sview2d_perspective_2d = ht.sview2d.frame.R.drawable.sview2d_perspective_2d;
        public static final int sview2d_share = ht.sview2d.frame.R.drawable.sview2d_share;
        public static final int sview2d_perspective = ht.sview2d.frame.R.drawable.sview2d_perspective;
        public static final int sview2d_layouts = ht.sview2d.frame.R.drawable.sview2d_layouts;
        public static final int sview2d_layer = ht.sview2d.frame.R.drawable.sview2d_layer;
        public static final int sview2d_setbackcolor = ht.sview2d.frame.R.drawable.sview2d_setbackcolor;
        public static final int icon = ht.sview2d.frame.R.drawable.icon;
	}
	
	/**
	 * attr 自定义属性类
	 *
	 */
	public static final class AttrIds {
		
		/**
		 * Ids of the custom attributes named after SView2DItem; StyleableIds gives their positions
		 * inside the attribute array.
		 */
		public static final int sview2ditemWidth = ht.sview2d.frame.R.attr.sview2ditemWidth;
		public static final int sview2ditemHigth = ht.sview2d.frame.R.attr.sview2ditemHigth;
		public static final int sview2dtextRelativeToImg = ht.sview2d.frame.R.attr.sview2dtextRelativeToImg;
		public static final int sview2ditemText = ht.sview2d.frame.R.attr.sview2ditemText;
		public static final int sview2ditemTextWidth = ht.sview2d.frame.R.attr.sview2ditemTextWidth;
		public static final int sview2ditemTextHigth = ht.sview2d.frame.R.attr.sview2ditemTextHigth;
		public static final int sview2ditemTextColor = ht.sview2d.frame.R.attr.sview2ditemTextColor;
		public static final int sview2ditemTextSize = ht.sview2d.frame.R.attr.sview2ditemTextSize;
		public static final int sview2ditemImg = ht.sview2d.frame.R.attr.sview2ditemImg;
		public static final int sview2ditemImgWidth = ht.sview2d.frame.R.attr.sview2ditemImgWidth;
		public static final int sview2ditemImgHigth = ht.sview2d.frame.R.attr.sview2ditemImgHigth;

    }

	/**
	 * styleable 自定义控件属性类
	 *
	 */
	public static final class StyleableIds {

		/**
		 * Attribute array handed to obtainStyledAttributes in the SView2DItem constructor;
		 * TypedArray getters then take the positions below, not the AttrIds values.
		 */
		public static final int[] SView2DItem = ht.sview2d.frame.R.styleable.SView2DItem;
		/**
		 * Positions 0 to 10 must follow the order of attributes inside that array, since each
		 * getter reads by position.
		 */
		public static final int SView2DItem_sview2ditemWidth = 0;
		public static final int SView2DItem_sview2ditemHigth = 1;
		public static final int SView2DItem_sview2dtextRelativeToImg = 2;
		/**
		 * Read with getString, so getString(3) yields the item's label text.
		 */
		public static final int SView2DItem_sview2ditemText = 3;
		public static final int SView2DItem_sview2ditemTextWidth = 4;
		public static final int SView2DItem_sview2ditemTextHigth = 5;
		/**
		 * Read with getColor, defaulting to black when absent.
		 */
		public static final int SView2DItem_sview2ditemTextColor = 6;
		/**
		 * Read with getDimension in pixels, defaulting to 10sp.
		 */
		public static final int SView2DItem_sview2ditemTextSize = 7;
		/**
		 * Read with getResourceId, giving 0 when absent.
		 */
		public static final int SView2DItem_sview2ditemImg = 8;
		public static final int SView2DItem_sview2ditemImgWidth = 9;
		public static final int SView2DItem_sview2ditemImgHigth = 10;

	}
	
	/**
	 * color 颜色类
	 */
	public static final class ColorIds {
		/**
		 * Color resource ids; most equal the same-named R.color field, and a few are integer
		 * literals.
		 */
		public static final int color_test = ht.sview2d.frame.R.color.color_test;
		public static final int black_overlay = ht.sview2d.frame.R.color.black_overlay;
		public static final int status_view = ht.sview2d.frame.R.color.status_view;
		public static final int result_view = ht.sview2d.frame.R.color.result_view;
		public static final int gray_bg_border = ht.sview2d.frame.R.color.gray_bg_border;
		public static final int red_bg_border = ht.sview2d.frame.R.color.red_bg_border;
		public static final int viewfinder_mask = ht.sview2d.frame.R.color.viewfinder_mask;
		public static final int viewfinder_frame = 2131427592;
		public static final int result_image_border = ht.sview2d.frame.R.color.result_image_border;
		public static final int possible_result_points = ht.sview2d.frame.R.color.possible_result_points;
		public static final int result_points = ht.sview2d.frame.R.color.result_points;
		public static final int status_text = ht.sview2d.frame.R.color.status_text;
		public static final int transparent = ht.sview2d.frame.R.color.transparent;
		public static final int share_text = ht.sview2d.frame.R.color.share_text;
		public static final int share_view = ht.sview2d.frame.R.color.share_view;
		public static final int result_minor_text = ht.sview2d.frame.R.color.result_minor_text;
		public static final int encode_view = ht.sview2d.frame.R.color.encode_view;
		public static final int result_text = ht.sview2d.frame.R.color.result_text;
		public static final int viewfinder_laser = ht.sview2d.frame.R.color.viewfinder_laser;
		public static final int sbc_header_text = 2131427510;
		public static final int sbc_header_view = 2131427511;
		public static final int sbc_layout_view = 2131427512;
		public static final int sbc_list_item = 2131427513;
		public static final int sbc_page_number_text = 2131427514;
		public static final int sbc_snippet_text = 2131427515;
		public static final int header = ht.sview2d.frame.R.color.header;
		public static final int chat_comename = ht.sview2d.frame.R.color.chat_comename;
		public static final int preconf_create_invite = ht.sview2d.frame.R.color.preconf_create_invite;
		public static final int preconf_create_invite_edititem = ht.sview2d.frame.R.color.preconf_create_invite_edititem;
		public static final int preconf_create_invite_edititem_shadowColor = ht.sview2d.frame.R.color.preconf_create_invite_edititem_shadowColor;
		public static final int preconf_create_default = ht.sview2d.frame.R.color.preconf_create_default;
		public static final int preconf_create = ht.sview2d.frame.R.color.preconf_create;
		public static final int font_conflist_head = ht.sview2d.frame.R.color.font_conflist_head;
		public static final int font_confList_type = ht.sview2d.frame.R.color.font_confList_type;
		public static final int help_button_view = ht.sview2d.frame.R.color.help_button_view;
		public static final int help_view = ht.sview2d.frame.R.color.help_view;
		public static final int red = ht.sview2d.frame.R.color.red;
		public static final int bule = ht.sview2d.frame.R.color.bule;
		public static final int set_group_bg = ht.sview2d.frame.R.color.set_group_bg;
		public static final int contents_text = ht.sview2d.frame.R.color.contents_text;
		public static final int bg = ht.sview2d.frame.R.color.bg;
		public static final int bg_color = ht.sview2d.frame.R.color.bg_color;
		public static final int darkgray = ht.sview2d.frame.R.color.darkgray;
		public static final int white = ht.sview2d.frame.R.color.white;
		public static final int transparentWhite = ht.sview2d.frame.R.color.transparentWhite;
		public static final int grgray = ht.sview2d.frame.R.color.grgray;
		public static final int black = ht.sview2d.frame.R.color.black;
		public static final int text_color = ht.sview2d.frame.R.color.text_color;
		public static final int holo_blue = ht.sview2d.frame.R.color.holo_blue;
		public static final int transparent_background = ht.sview2d.frame.R.color.transparent_background;
		public static final int site_setup_help = ht.sview2d.frame.R.color.site_setup_help;
		public static final int site_setup_help_text = ht.sview2d.frame.R.color.site_setup_help_text;
		public static final int grey = ht.sview2d.frame.R.color.grey;
		public static final int video_item = ht.sview2d.frame.R.color.video_item;
		public static final int color_pick_bg = ht.sview2d.frame.R.color.color_pick_bg;
		public static final int item = ht.sview2d.frame.R.color.item;
		public static final int backgroudLiqid = ht.sview2d.frame.R.color.backgroudLiqid;
		public static final int loginContent = ht.sview2d.frame.R.color.loginContent;
		public static final int loginContentTip = ht.sview2d.frame.R.color.loginContentTip;
		public static final int actionbar_bg = ht.sview2d.frame.R.color.actionbar_bg;
	}

	/**
	 * Menu-related ids, every one an integer literal rather than an R reference.
	 */
	public static final class MenuIds {
		public static final int renderset = 2131361804;
		public static final int titlebutton = 2131361811;
		public static final int cadtitlebutton = 2131361797;
		public static final int cttitlebutton = 2131361798;
		public static final int assembletools = 2131361794;
		public static final int assembleviewmenu = 2131361795;
		public static final int anispeeditem = 2131361793;
		public static final int animoretem = 2131361792;
		public static final int bgtype = 2131361796;
		public static final int saveitem = 2131361805;
		public static final int filteritem = 2131361799;
		public static final int shareitem = 2131361810;
		public static final int sharecaditem = 2131361809;
		public static final int savestlitem = 2131361806;
		public static final int savesvlitem = 2131361807;
		public static final int walkupwarditem = 2131361812;
		public static final int measureunit = 2131361801;
		public static final int senditem = 2131361808;
	}

    /**
     * id 视图类
     *
     */
    public static final class ViewIds {
    	/**
    	 * View ids used with findViewById; most equal the same-named R.id field.
    	 */
    	public static final int jazzy_key = ht.sview2d.frame.R.id.jazzy_key;
    	public static final int nopreview = ht.sview2d.frame.R.id.nopreview;
    	public static final int preview = ht.sview2d.frame.R.id.preview;
    	public static final int icon = ht.sview2d.frame.R.id.icon;
    	public static final int svlSize = ht.sview2d.frame.R.id.svlSize;
    	public static final int filename = ht.sview2d.frame.R.id.filename;
    	public static final int layoutimg = ht.sview2d.frame.R.id.layoutimg;
    	public static final int search_user_list_item = ht.sview2d.frame.R.id.search_user_list_item;
    	public static final int fitWindow = ht.sview2d.frame.R.id.fitWindow;
    	public static final int various_view = ht.sview2d.frame.R.id.various_view;
    	public static final int sview_persdialog_axis = ht.sview2d.frame.R.id.sview_persdialog_axis;
    	public static final int sview_persdialog_k2DOptimized = ht.sview2d.frame.R.id.sview_persdialog_k2DOptimized;
    	public static final int sview_persdialog_kGouraudShaded = ht.sview2d.frame.R.id.sview_persdialog_kGouraudShaded;
    	public static final int sview_persdialog_kWireframe = ht.sview2d.frame.R.id.sview_persdialog_kWireframe;
    	public static final int sview_persdialog_kFlatShadedWithWireframe = ht.sview2d.frame.R.id.sview_persdialog_kFlatShadedWithWireframe;
    	public static final int tableRow1 = ht.sview2d.frame.R.id.tableRow1;
    	public static final int sview_persdialog_top = ht.sview2d.frame.R.id.sview_persdialog_top;
    	public static final int tableRow2 = ht.sview2d.frame.R.id.tableRow2;
    	public static final int sview_persdialog_front = ht.sview2d.frame.R.id.sview_persdialog_front;
    	public static final int sview_persdialog_left = ht.sview2d.frame.R.id.sview_persdialog_left;
    	public static final int sview_persdialog_right = ht.sview2d.frame.R.id.sview_persdialog_right;
    	public static final int sview_persdialog_behind = ht.sview2d.frame.R.id.sview_persdialog_behind;
    	public static final int sview_persdialog_bottom = ht.sview2d.frame.R.id.sview_persdialog_bottom;
    	public static final int sview_dialog_display_ScrollView = 2131559577;
    	public static final int tableRow3 = ht.sview2d.frame.R.id.tableRow3;
    	public static final int sview_sview2d = 2131559575;
    	public static final int sview2d_frame_quickbar = ht.sview2d.frame.R.id.sview2d_frame_quickbar;
    	public static final int sv2dbase_main_content = ht.sview2d.frame.R.id.sv2dbase_main_content;
    	public static final int sv2dbase_titlebar_content = ht.sview2d.frame.R.id.sv2dbase_titlebar_content;
    	public static final int sv2dbase_toolbar_content = 2131559530;
    	public static final int sview2d_quickbar_layouts = ht.sview2d.frame.R.id.sview2d_quickbar_layouts;
    	public static final int sview2d_quickbar_perspective = ht.sview2d.frame.R.id.sview2d_quickbar_perspective;
    	public static final int sview2d_quickbar_share = ht.sview2d.frame.R.id.sview2d_quickbar_share;
    	public static final int sview2d_quickbar_home = ht.sview2d.frame.R.id.sview2d_quickbar_home;
    	public static final int sview2d_quickbar_layers = ht.sview2d.frame.R.id.sview2d_quickbar_layers;
    	public static final int sview2d_quickbar_refresh = ht.sview2d.frame.R.id.sview2d_quickbar_refresh;
    	public static final int sview2d_quickbar_setbackcolor = ht.sview2d.frame.R.id.sview2d_quickbar_setbackcolor;
    	/**
    	 * Quickbar button that FrameController finds on the frame; releasing it toggles the
    	 * command bar.
    	 */
    	public static final int sview2d_quickbar_showcommand = ht.sview2d.frame.R.id.sview2d_quickbar_showcommand;
		public static final int id_btnOK = ht.sview2d.frame.R.id.id_btnOK;
    	public static final int rl_root = ht.sview2d.frame.R.id.rl_root;
		/**
		 * 颜色选择框
		 */
		public static final int iv_color_picker = ht.sview2d.frame.R.id.iv_color_picker;
		public static final int iv_color_range = ht.sview2d.frame.R.id.iv_color_range;
		public static final int cpv = ht.sview2d.frame.R.id.cpv;

		/**
		 * FrameController registers itself as touch listener on both command bar buttons.
		 */
		public static final int sview2d_commandbar_button1 = ht.sview2d.frame.R.id.sview2d_commandbar_button1;
		public static final int sview2d_commandbar_button2 = ht.sview2d.frame.R.id.sview2d_commandbar_button2;
		/**
		 * Id of the command bar; FrameController uses it to find its container in the frame and
		 * again in getCommandBar.
		 */
		public static final int sview2d_frame_commandbar = ht.sview2d.frame.R.id.sview2d_frame_commandbar;
		public static final int sview2d_dialog_layer_listview = ht.sview2d.frame.R.id.sview2d_dialog_layer_listview;
		public static final int layercheckbox = ht.sview2d.frame.R.id.layercheckbox;
		public static final int layername = ht.sview2d.frame.R.id.layername;
		public static final int layoutbt = ht.sview2d.frame.R.id.layoutbt;
		public static final int layoutname = ht.sview2d.frame.R.id.layoutname;
		public static final int sview2d_dialog_perspective = ht.sview2d.frame.R.id.sview2d_dialog_perspective;
		/**
		 * These three ids, integer literals, are looked up by SView2DItem in its inflated layout.
		 */
		public static final int sviewitem_lay = 2131559598;
		public static final int sviewitem_img = 2131559599;
		public static final int sviewitem_text = 2131559600;
		public static final int dialog_name = ht.sview2d.frame.R.id.dialog_name;
		public static final int btn_white = ht.sview2d.frame.R.id.btn_white;
		public static final int btn_black = ht.sview2d.frame.R.id.btn_black;
		public static final int btn_gray1 = ht.sview2d.frame.R.id.btn_gray1;
		public static final int btn_gray2 = ht.sview2d.frame.R.id.btn_gray2;
		public static final int btn_gray3 = ht.sview2d.frame.R.id.btn_gray3;
		public static final int quick_color_pick = 2131559541;




    }
    
    /**
     * 尺寸类
     */
    public static final class DimenIds{
		/**
		 * Dimension resource ids, each equal to the same-named R.dimen field.
		 */
		public static final int ui_button_image_width = ht.sview2d.frame.R.dimen.ui_button_image_width;
		public static final int ui_button_image_height = ht.sview2d.frame.R.dimen.ui_button_image_height;
		public static final int ui_title_image_background_size = ht.sview2d.frame.R.dimen.ui_title_image_background_size;
		public static final int ui_dialog_setting_item_image_width = ht.sview2d.frame.R.dimen.ui_dialog_setting_item_image_width;
		public static final int ui_dialog_setting_item_image_height = ht.sview2d.frame.R.dimen.ui_dialog_setting_item_image_height;
		public static final int ui_dialog_modelview_item_pad_height = ht.sview2d.frame.R.dimen.ui_dialog_modelview_item_pad_height;
		public static final int ui_dialog_display_button_textsize = ht.sview2d.frame.R.dimen.ui_dialog_display_button_textsize;
		public static final int ui_toolbar_width = ht.sview2d.frame.R.dimen.ui_toolbar_width;
		public static final int ui_toolbar_height = ht.sview2d.frame.R.dimen.ui_toolbar_height;
		public static final int menu_imageview_width = ht.sview2d.frame.R.dimen.menu_imageview_width;
        public static final int activity_vertical_margin = ht.sview2d.frame.R.dimen.activity_vertical_margin;
        public static final int activity_horizontal_margin = ht.sview2d.frame.R.dimen.activity_horizontal_margin;
        public static final int sview_file_image_layout = ht.sview2d.frame.R.dimen.sview_file_image_layout;
		public static final int ui_dialog_button_lay_wh = ht.sview2d.frame.R.dimen.ui_dialog_button_lay_wh;
		public static final int ui_button_sviewitem_heigh = ht.sview2d.frame.R.dimen.ui_button_sviewitem_heigh;
		public static final int ui_button_sviewitem_width = ht.sview2d.frame.R.dimen.ui_button_sviewitem_width;
		public static final int ui_toolbar_hight = ht.sview2d.frame.R.dimen.ui_toolbar_hight;
		public static final int sview_layer_layout_hight = ht.sview2d.frame.R.dimen.sview_layer_layout_hight;

	}

}
