/*
 * Presents a half-height panel docked at the bottom of the screen, listing material templates from
 * the shared SView, and applies the chosen one. onCreate sizes the window, reads whether the view
 * is in global-effect mode and passes that mode to the template manager. initViews then builds a
 * map from code to name and type, and populateTemplates adds one tile per template to the diamond,
 * gold or surface-parameter row. Tapping a parameter tile always sends a texture path. Tapping any
 * other tile records its name; in global mode this applies a ring material at once, and otherwise
 * the name is applied as a common material when OK is pressed.
 */
package ht.sview.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import ht.svbase.render.SMaterialTemplate;
import ht.svbase.util.Log;
import ht.svbase.util.UIHelper;
import ht.svbase.views.SView;
import ht.svbase.views.SViewParameters;
import ht.sview.R;
import ht.sview.training.TrainingManager;
import ht.sview.util.ScreenUtil;
import ht.sview.widget.AutoNewLineLayout;
import ht.sview.widget.CircleImageView;

import java.util.HashMap;
import java.util.Map;

public class SetTemplateMaterialDialog extends Activity {
	AutoNewLineLayout materialLayout;
	AutoNewLineLayout goldLayout;
	AutoNewLineLayout materialTypeLayout;
	SView sview;
	/**
	 * Read once in onCreate. It decides whether tiles take their names and types from
	 * materialInfoMap, whether the extra rows are shown, and whether OK applies anything.
	 */
	boolean globalEffect;
	/**
	 * Name of the last tapped non-parameter tile; it stays null until one is tapped, and parameter
	 * tiles never change it.
	 */
	String selectedName;
	/**
	 * Keyed by template image code; each value is {display name, type}, where the type is diamond,
	 * gold or materialParameter.
	 */
	Map<String, String[]> materialInfoMap = new HashMap<String, String[]>();
	// 钻石
	String[] diamondNames = { "白钻", "黄钻", "粉钻", "黑钻", "绿碧玺", "红碧玺", "祖母绿", "坦桑石", "托帕石",
			"蓝宝石", "红宝石", "猫眼石", "紫水晶", "黄水晶", "红水晶", "粉水晶", "芙蓉石", "石榴石", "橄榄石",
			"堇青石", "黑珍珠", "金珍珠", "白珍珠", "灰珍珠", "粉珍珠", "紫珍珠", "翡翠", "冰翠", "墨翠", "紫罗兰",
			"帝王绿", "和田玉", "粉珊瑚", "红珊瑚", "蜜蜡", "绿松石", "南红", "蓝珀", "欧珀", "白珀", "琥珀", "黑玛瑙",
			"红玛瑙", "绿玛瑙", "青金石", "白贝母"

	};
	/**
	 * Must stay the same length and order as diamondNames, because initViews pairs the two arrays
	 * by index.
	 */
	String[] diamondCodes = { "baizuan", "huangzuan", "fenzuan", "heizuan",
			"lvbixi", "hongbixi", "zumulv", "tansangshi", "tuopashi",
			"lanbaoshi", "hongbaoshi", "maoyanshi", "zishuijing",
			"huangshuijing", "hongshuijing", "fenshuijing", "furongshi",
			"shiliushi", "ganlanshi", "jinqingshi", "heizhenzhu",
			"jinzhenzhu", "baizhenzhu", "huizhenzhu", "fenzhenzhu",
			"zizhenzhu", "feicui", "bingcui", "mocui", "ziluolan", "diwanglv",
			"hetianyu", "fenshanhu", "hongshanhu", "mila", "lvsongshi",
			"nanhong", "lanpo", "oupo", "baipo", "hupo", "heimanao",
			"hongmanao", "lvmanao", "qingjinshi", "baibeimu" };
	// 黄金
	String[] goldNames = { "黄金", "玫瑰金", "铂金" };
	String[] goldCodes = { "gold", "meiguijin", "bojin" };
	// 材质附加参数
	String[] materialParamNames = { "拉丝", "磨砂", "光亮" };
	String[] materialParamCodes = { "lasi", "mosha", "guangliang" };

	View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// In global mode the material was already applied on tap, so OK only closes the
			// dialog.
			if (v.getId() == R.id.id_material_ok) {
				// 选择了常规材质
				if (!globalEffect) {
					applyCommonMaterial();
				}
				finish();
			} else if (v.getId() == R.id.id_material_cancel) {
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.sview_dialog_set_templatematerial);

		Display display = this.getWindowManager().getDefaultDisplay();
		android.view.WindowManager.LayoutParams lp = this.getWindow()
				.getAttributes();
		// Half the display height at full width, for example 960 px tall on a 1920 px display,
		// with 0.8 alpha and no dimming behind; the gravity set below places the panel along the
		// bottom edge.
		lp.height = (int) (display.getHeight() * 0.5);
		lp.width = (int) (display.getWidth() * 1.0);
		lp.alpha = 0.8f;
		lp.dimAmount = 0.0f;
		this.getWindow().setAttributes(lp);
		this.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		this.setFinishOnTouchOutside(true);

		// TrainingManager.sview must already be set before this dialog starts, since it is used
		// right away.
		sview = TrainingManager.sview;
		globalEffect = sview.isGlobalEffect();
		// Passes the mode to the template manager before populateTemplates reads its template map.
		sview.getMaterialTemplateManager().initData(globalEffect);

		initViews();
	}

	private void initViews() {
		materialLayout = (AutoNewLineLayout) findViewById(R.id.sview_material_lay);
		goldLayout = (AutoNewLineLayout) findViewById(R.id.sview_gold_lay);
		materialTypeLayout = (AutoNewLineLayout) findViewById(R.id.sview_materialtype_lay);
		// 数组组合装入材质名称map
		String[] materialInfo;
		// All three groups fill the map the same way: each code maps to its name plus a fixed type
		// string. A code repeated across groups would keep only the last group's entry.
		for (int i = 0; i < diamondNames.length; i++) {
			materialInfo = new String[] { diamondNames[i], "diamond" };
			materialInfoMap.put(diamondCodes[i], materialInfo);
		}
		for (int i = 0; i < goldNames.length; i++) {
			materialInfo = new String[] { goldNames[i], "gold" };
			materialInfoMap.put(goldCodes[i], materialInfo);
		}
		for (int i = 0; i < materialParamNames.length; i++) {
			materialInfo = new String[] { materialParamNames[i], "materialParameter" };
			materialInfoMap.put(materialParamCodes[i], materialInfo);
		}
		// The map must be filled first, because populateTemplates reads it in global mode.
		populateTemplates();
		findViewById(R.id.id_material_ok).setOnClickListener(buttonClickListener);
		findViewById(R.id.id_material_cancel).setOnClickListener(
				buttonClickListener);
	}

	/**
	 * 填充模板
	 */
	private void populateTemplates() {
		for (final SMaterialTemplate materialTemplate : sview
				.getMaterialTemplateManager().getTemplateMaterialMap().values()) {
			//设置环材质才设置这些名称
			if (globalEffect) { // 全局材质
				// Show name and type come from the map only in global mode, so every template's
				// image path must be one of the codes above.
				materialTemplate.setShowName(materialInfoMap.get(materialTemplate.getImagePath())[0]);
				materialTemplate.setMaterialType(materialInfoMap.get(materialTemplate.getImagePath())[1]);
				// The gold and parameter rows are made visible only in global mode; otherwise they
				// keep the visibility set in the layout.
				goldLayout.setVisibility(View.VISIBLE);
				materialTypeLayout.setVisibility(View.VISIBLE);
			}
			View item = View.inflate(this, R.layout.item_materialtemplate, null);
			DisplayMetrics metrics = this.getResources().getDisplayMetrics();
			// Tile width is a quarter of the screen width on phones and a sixth on pads, using
			// integer division: 1080 px gives 270 px per tile, and a 1920 px pad gives 320 px.
			int paramW = (int) (ScreenUtil.getDisplayMetrics(this).widthPixels / 4);
			if (UIHelper.isPad(metrics)) {
				paramW = (int) (ScreenUtil.getDisplayMetrics(this).widthPixels / 6);
			}
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(paramW, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			item.setLayoutParams(lp);
			// The template name becomes the tag that updateSelectionBorders compares to find the
			// tapped tile.
			item.setTag(materialTemplate.getName());
			CircleImageView materialImg = (CircleImageView) item.findViewById(R.id.material_logo);
			TextView materialText = (TextView) item.findViewById(R.id.material_text);
			// The thumbnail is the work path plus data/materialTemplate/materialimgs/, the image
			// code and .png, loaded through the image loader as a file URI.
			String filePath = SViewParameters.getAppDefaultWorkPath() + "data/materialTemplate/materialimgs/" + materialTemplate.getImagePath() + ".png";
			ImageLoader.getInstance().displayImage(
					"file://" + filePath, materialImg);
			materialText.setText(materialTemplate.getShowName());
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tapped tile gets the pressed border here, and updateSelectionBorders
					// resets the others in all three rows, so only one tile stays highlighted.
					v.setBackgroundResource(R.drawable.sview_imageview_border_press);
					Log.Err("获取焦点的View" + v.getTag());
					updateSelectionBorders(v.getTag());
					// Parameter tiles send a texture and leave selectedName unchanged.
					if (materialTemplate.getMaterialType().equals("materialParameter")) {
						addMaterialExternParameter(materialTemplate.getName());
					} else {
						selectedName = materialTemplate.getName();
						// 为全局材质
						if (globalEffect) {
							applyRingMaterial(materialTemplate.getMaterialType());
						}
					}
				}
			});
			// The row follows the type: materialParameter and gold have their own rows, and any
			// other type, including diamond, goes to the main material row.
			if (materialTemplate.getMaterialType().equals("materialParameter")) {
				materialTypeLayout.addView(item);
			} else if (materialTemplate.getMaterialType().equals("gold")) {
				goldLayout.addView(item);
			} else {
				materialLayout.addView(item);
			}
		}
	}

	/**
	 * 传入外部属性材质参数
	 * @param name 名称
	 */
	private void addMaterialExternParameter(String name) {
		String filePath = "";
		// Only lasi and mosha map to texture files under data/materialTemplate/images; guangliang,
		// and any other name, leave filePath at its initial value.
		switch (name) {
		case "lasi":
			filePath = SViewParameters.getAppDefaultWorkPath() + "data/materialTemplate/images/lasi.png";
			break;
		case "mosha":
			filePath = SViewParameters.getAppDefaultWorkPath() + "data/materialTemplate/images/mosha.png";
			break;
		case "guangliang":
			break;
		}
		sview.addMaterialExternParameter(filePath);
	}
	
	/**
	 * Tiles whose tag equals the tapped tile's tag are skipped, so they keep whatever border they
	 * already had.
	 */
	private void updateSelectionBorders(Object tag) {
		for (int i = 0; i < materialLayout.getChildCount(); i++) {
			if (!tag.equals(materialLayout.getChildAt(i).getTag())) {
				materialLayout.getChildAt(i).setBackgroundResource(R.drawable.sview_imageview_border_unpress);
			}
		}
		for (int i = 0; i < goldLayout.getChildCount(); i++) {
			if (!tag.equals(goldLayout.getChildAt(i).getTag())) {
				goldLayout.getChildAt(i).setBackgroundResource(R.drawable.sview_imageview_border_unpress);
			}
		}
		for (int i = 0; i < materialTypeLayout.getChildCount(); i++) {
			if (!tag.equals(materialTypeLayout.getChildAt(i).getTag())) {
				materialTypeLayout.getChildAt(i).setBackgroundResource(R.drawable.sview_imageview_border_unpress);
			}
		}
	}
	/**
	 * 选择了常规材质
	 */
	public void applyCommonMaterial() {
		// When no shape is selected, only a message is shown and nothing changes. Otherwise the
		// material is set, the selection is cleared and listeners are notified before the view
		// redraws.
		if (sview.getSelector().getShape() == null) {
			UIHelper.showMacroMessage(this.sview.getContext(), sview.getContext().getString(R.string.selectmodel));
		} else {
			sview.setCommonMaterial(selectedName, 1);
			sview.getSelector().clear();
			sview.getSelector().fireSelectEvent();
			sview.refresh();
		}
	}

	/**
	 * 设置环材质
	 * @param type
	 */
	public void applyRingMaterial(String type) {
		// Applies to the root model rather than to a selection, so no shape has to be picked
		// first; the same clear, notify and refresh sequence follows.
		sview.setRingTemplateMaterial(type,
				sview.getRootModel(), selectedName, 1);
		sview.getSelector().clear();
		sview.getSelector().fireSelectEvent();
		sview.refresh();
	}
	
}
