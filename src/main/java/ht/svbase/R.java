package ht.svbase;

public final class R {
	public static final class drawable {
		public static final int svbase_button=0x7f020247;
		public static final int svbase_button_select=0x7f020248;
		public static final int svbase_button_select1=0x7f020249;
		public static final int svbase_dialog_close=0x7f02024a;
		public static final int svbase_icon_assembly=0x7f02024b;
		public static final int svbase_icon_part=0x7f02024c;
		public static final int svbase_tree_ec=0x7f02024e;
		public static final int svbase_tree_ex=0x7f02024f;
	}
	
	public static final class dimen {
		public static final int activity_horizontal_margin=0x7f0c00c2;
		public static final int activity_vertical_margin=0x7f0c016e;
	}
	
	public static final class id {
		public static final int svbase_item_image=0x7f0d0472;
		public static final int svbase_item_text=0x7f0d0473;
		public static final int svbase_main_content=0x7f0d046b;
		public static final int svbase_titlebar_content=0x7f0d046d;
		public static final int svbase_toolBar_layout=0x7f0d0471;
		public static final int svbase_toolbar_content=0x7f0d046e;
		public static final int sview_logo=0x7f0d046c;
	}
	
	public static final class layout {
		public static final int svbase_mainview=0x7f040129;
		public static final int svbase_toolbar=0x7f04012c;
		public static final int svbase_toolbar_item=0x7f04012d;
	}
	
	public static final class string {
		public static final int Circumference=0x7f09001b;
		public static final int ModelHeight=0x7f090052;
		public static final int ModelLength=0x7f090053;
		public static final int ModelWidth=0x7f090054;
		public static final int SectionLength=0x7f090058;
		public static final int SectionWidth=0x7f090059;
		public static final int asviewfile=0x7f0900d6;
		public static final int bg_content=0x7f0900e9;
		public static final int cancel=0x7f0900fa;
		public static final int canceling=0x7f0900fb;
		public static final int changeshoworhide=0x7f090103;
		public static final int dummy_button=0x7f09018b;
		public static final int lowMemory=0x7f090240;
		public static final int openfile=0x7f09030c;
		public static final int reading=0x7f09034c;
		public static final int resdmodelerror=0x7f090370;
		public static final int sharefile=0x7f0903dc;
		public static final int showing=0x7f0903e0;
	}
	
	public static final class style {
		public static final int AppBaseTheme=0x7f0e000c;
		public static final int AppTheme=0x7f0e00aa;
	}
}
