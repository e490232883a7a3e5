/*
 * Applies assembly edits to the model held by an SView: inserting a file, copying or cutting and
 * then pasting a shape, deleting and renaming. Every operation acts on selectedShape, which
 * callers set beforehand. Most operations pass the shape to a ModelManager and turn the integer
 * code it returns into a message. On success they may call listener.perform and post message 0 to
 * the handler, which refreshes the quick bar's model tree. initialize creates the clipboard and
 * manager for an SView, and setContext must be called before any operation, because every message
 * is built from context.
 */
package ht.sview.assembly;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.EditText;

import ht.svbase.assembly.ModelManager;
import ht.svbase.model.SModel;
import ht.svbase.model.SShape;
import ht.svbase.util.UIHelper;
import ht.svbase.views.SView;
import ht.sview.frame.QuickBarController;
import ht.sview.frame.SViewFrame;
import ht.sview.frame.SviewResources.StringResources;

/**
 * 装配文件操作类
 */
public class AssemblyOperator {
	/**
	 * Codes compared against the values returned by ModelManager insert, copy and move; a code not
	 * matched by a given branch chain is reported as success.
	 */
	public static final int RESULT_NOT_ASSEMBLY_MODEL = 1;// 不是装配模型
	public static final int RESULT_PEER_ASSEMBLY = 2;// 同级装配
	public static final int RESULT_ASSEMBLY_OR_MODEL_NOT_NULL = 3;// 装配模型或模型不为空
	public static final int RESULT_UNSELECTED_ASSEMBLY = 4;
	public static final int RESULT_OTHER = 5;
	public static final int RESULT_EXIST_PARENT_ASSEMBLY = 6;//选中的数据为父子关系

	private SViewFrame viewFrame;
	private Context context;
	/**
	 * 监听器
	 */
	private Action listener;
	private ProgressDialog progressDialog;
	private SView sView = null;
	public RenameListener renameListener;

	/**
	 * 选中的装配
	 */
	private SShape selectedShape;

	/**
	 * 粘贴状态
	 */
	private int pasteMode;
	/**
	 * 锚点模型
	 */
	private SShape anchorShape;
	/**
	 * 目标模型
	 */
	private SShape pendingShape;
	/**
	 * 裝配管理器
	 */
	private ModelManager modelManager;
	/**
	 * 剪切板
	 */
	private ShapeSelector clipboard;

	/**
	 * Only the frame is stored here; the SView, context, clipboard and manager come later through
	 * the setters and initialize.
	 */
	public AssemblyOperator(SViewFrame viewFrame) {
		this.viewFrame = viewFrame;
	}

	/**
	 * 获取裝配管理器
	 */
	public ModelManager getModelManager() {
		// Builds the manager lazily from whatever sView is set at that moment, unless initialize
		// has already built one.
		if (modelManager == null)
			modelManager = new ModelManager(sView);
		return modelManager;
	}

	/**
	 * 获取剪切板
	 */
	public ShapeSelector getClipboard() {
		return clipboard;
	}

	/**
	 * 设置sView
	 */
	public void setSView(SView sView) {
		this.sView = sView;
	}

	/**
	 * 设置上下文
	 */
	public void setContext(Context mContext) {
		this.context = mContext;
	}

	/**
	 * 设置监听器
	 */
	public void setListener(Action mListener) {
		this.listener = mListener;
	}

	/**
	 * 初始化
	 */
	public void initialize(SView sView) {
		// The clipboard and the manager are both bound to the same SView that becomes the current
		// one.
		this.clipboard = new ShapeSelector(sView);
		this.modelManager = new ModelManager(sView);
		this.setSView(sView);
	}

	// --------------------------------get&set----------------------------------------------
	public SShape getPendingShape() {
		return pendingShape;
	}

	public void setPendingShape(SShape pendingShape) {
		this.pendingShape = pendingShape;
	}

	public SShape getAnchorShape() {
		return anchorShape;
	}

	public void setAnchorShape(SShape anchorShape) {
		this.anchorShape = anchorShape;
	}

	public SShape getSelectedShape() {
		return selectedShape;
	}

	public void setSelectedShape(SShape shape) {
		this.selectedShape = shape;
	}

	// --------------------------------Function----------------------------------------------
	/**
	 * 插入文件
	 */
	public void insertAssembly(String fielPath) {
		// 当前选中装配
		if (selectedShape == null) {
			// Insertion requires a selected target shape, which is cast to SModel below.
			showMessage(context.getResources().getString(StringResources.selectmodel));
		} else {
			// The dialog uses the SView's context rather than the stored context.
			progressDialog = new ProgressDialog(sView.getContext());
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
			// insert runs synchronously on the calling thread; only the dialog dismissal and the
			// result message are posted, so they run in a later turn of the handler's message
			// loop.
			final int result = modelManager.insert(fielPath, (SModel) selectedShape);
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					if (result == AssemblyOperator.RESULT_NOT_ASSEMBLY_MODEL) {
						showMessage(context.getResources().getString(StringResources.result_not_assembly_model));
					} else if (result == AssemblyOperator.RESULT_PEER_ASSEMBLY) {
						showMessage(context.getResources().getString(StringResources.result_peer_assembly));

					} else if (result == AssemblyOperator.RESULT_ASSEMBLY_OR_MODEL_NOT_NULL) {
						showMessage(context.getResources().getString(StringResources.result_assembly_or_model_not_null));
					} else {
						showMessage(context.getResources().getString(StringResources.result_sucess));
						// Only a successful insert notifies the listener.
						listener.perform();
					}
				}
			});
		}
	}

	/**
	 * 复制
	 */
	public boolean markForCopy() {
		boolean isCopy = true;
		if (selectedShape == null) {
			isCopy = false;
			showMessage(context.getResources().getString(StringResources.result_unselected));
		} else if (sView.getRootModel() == (SModel) selectedShape) {
			isCopy = false;
			showMessage(context.getResources().getString(StringResources.result_not_copy_root_assembly));
		} else {
			// The clipboard is cleared first, so it only ever holds the one shape just marked.
			clipboard.clear();
			clipboard.addShape2(selectedShape);
			// pasteMode 0 means copy; pasteClipboard reads it to choose between copy and move.
			pasteMode = 0;
		}
		return isCopy;
	}

	/**
	 * 剪切
	 */
	public boolean markForCut() {
		boolean isCut = true;
		if (selectedShape == null) {
			isCut = false;
			showMessage(context.getResources().getString(StringResources.result_unselected));
		} else if (sView.getRootModel() == (SModel) selectedShape) {
			isCut = false;
			showMessage(context.getResources().getString(StringResources.result_not_cut_root_assembly));
		} else {
			clipboard.clear();
			clipboard.addShape2(selectedShape);
			// pasteMode 1 means move, so the pasted shape leaves its old place.
			pasteMode = 1;
		}
		return isCut;
	}

	/**
	 * 粘贴剪贴板模型
	 */
	public void pasteClipboard() {
		if (clipboard.getShapes2().size() <= 0) {
			showMessage(context.getResources().getString(StringResources.result_gclipboard_is_null));
		} else {
			int result = 0;
			// result keeps 0 for any mode other than 0 or 1, which falls through to the success
			// branch.
			switch (pasteMode) {
				case 0: {
					// The last clipboard entry is the shape from the most recent mark, because
					// each mark clears the clipboard before adding.
					result = modelManager.copy((SModel) clipboard.getShapes2().get(clipboard.getShapes2().size() - 1), (SModel) selectedShape);
					break;
				}
				case 1: {
					result = modelManager.move((SModel) clipboard.getShapes2().get(clipboard.getShapes2().size() - 1), (SModel) selectedShape, false);
					break;
				}
			}
			if (result == AssemblyOperator.RESULT_ASSEMBLY_OR_MODEL_NOT_NULL) {
				showMessage(context.getResources().getString(
						StringResources.result_assembly_or_model_not_null));
			} else if (result == AssemblyOperator.RESULT_PEER_ASSEMBLY) {
				showMessage(context.getResources().getString(StringResources.result_peer_assembly_not_paste));
			} else if (result == AssemblyOperator.RESULT_NOT_ASSEMBLY_MODEL) {
				showMessage(context.getResources().getString(StringResources.result_unselected_assembly));
			}else if (result == AssemblyOperator.RESULT_EXIST_PARENT_ASSEMBLY) {
				showMessage(context.getResources().getString(StringResources.result_exist_parent_assembly));
			} else {
				showMessage(context.getResources().getString(StringResources.result_sucess));
				// The model tree is refreshed 500 ms later through handler case 0.
				handler.sendEmptyMessageDelayed(0, 500);
				// After a cut the source has moved, so the clipboard is emptied and paste
				// disabled; after a copy the clipboard is kept for further pastes.
				if (pasteMode == 1) {
					clipboard.clear();
					viewFrame.getQuickBar().viewsPanel.setPasteEnabled(false);
				}

				if (listener != null)
					listener.perform();
			}
		}
	}

	/**
	 * 删除模型
	 */
	public void deleteShape(SShape deleteShape) {
		// Removing the shape from the clipboard first keeps a later paste from using a deleted
		// shape.
		clipboard.getShapes2().remove(deleteShape);
		this.modelManager.delete((SModel) deleteShape);
		// Paste and edit controls are disabled, and the selection is cleared below, because the
		// deleted shape can no longer be a target.
		this.viewFrame.getQuickBar().viewsPanel.setPasteEnabled(false);
		this.viewFrame.getQuickBar().viewsPanel.setEditEnabled(false);
		this.showMessage(context.getResources().getString(
				StringResources.result_sucess));
		if (this.selectedShape != null) {
			this.setSelectedShape(null);
		}
	}
	public interface RenameListener{
		public void onRenamed(String newName);
	}
	/**
	 * 启动重命名对话框
	 */
	public void startRename(String newName) {
		if (selectedShape == null) {
			showMessage(context.getResources().getString(
					StringResources.result_unselected));
		} else {
			final QuickBarController quickBar = viewFrame.getQuickBar();
			// Any open tools popup is closed and its reference dropped before the rename dialog
			// appears.
			if (quickBar.viewsPanel.toolsPopup != null) {
				quickBar.viewsPanel.toolsPopup.dismiss();
				quickBar.viewsPanel.toolsPopup = null;
			}
			showRenameDialog();
		}
	}

	/**
	 * Holds the text read by the dialog's OK handler; it is a field so the anonymous listener can
	 * assign it.
	 */
	String newName = "";
	private void showRenameDialog() {
		final QuickBarController quickBar = viewFrame.getQuickBar();
		final EditText editText = new EditText(context);

		// The original name is kept so that pressing OK with the name unchanged skips the rename.
		final String originalName = selectedShape.getName();
		editText.setText(originalName);
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		new AlertDialog.Builder(context)
				.setIcon(android.R.drawable.ic_menu_edit)
				.setView(editText)
				.setTitle(StringResources.commnd_rename)
				.setCancelable(false)
				.setPositiveButton(StringResources.sure,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								newName = editText.getText()
										.toString();
								if (!newName
										.equals(originalName)) {
									// A name that is empty or only whitespace is rejected with a
									// message, and the shape keeps its old name.
									if (!newName.trim()
											.equals("")) {
										boolean isRename = modelManager
												.rename(
														(SModel) selectedShape,
														newName);
										if (!isRename) {
											showMessage(context
													.getResources()
													.getString(
															StringResources.result_fail));
										} else {
											showMessage(context
													.getResources()
													.getString(
															StringResources.result_sucess));
											if (renameListener != null) {
												// The listener gets the text as typed, including any
												// surrounding spaces.
												renameListener.onRenamed(newName);
											}
										}
									} else {
										showMessage(context
												.getResources()
												.getString(
														StringResources.result_name_is_null));
									}
								}
								// Whatever the outcome, an open views panel is dismissed and then
								// passed to togglePopup.
								if (quickBar
										.viewsPanel.isShowing2()) {
									quickBar
											.viewsPanel.dismiss2();
									quickBar.togglePopup(quickBar
											.viewsPanel);
								}
							}
						})
				.setNegativeButton(StringResources.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								// Cancel notifies the listener even though nothing changed.
								if (listener != null)
									listener.perform();
								if (quickBar
										.viewsPanel.isShowing2()) {
									quickBar
											.viewsPanel.dismiss2();
									quickBar.togglePopup(quickBar
											.viewsPanel);
								}
							}
						}).show().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	/**
	 * 显示选中装配绑定的模型
	 */
	public void showModelFile() {
		// The path comes from the SView's model file, not from the selected shape.
		String filePath = sView.getModelFile();
		viewFrame.openPath(filePath);
	}

	/**
	 * 显示消息提示
	 */
	private void showMessage(String msg) {
		UIHelper.showMacroMessage(context, msg);
	}

	public void setRenameListener(RenameListener listener){
		this.renameListener = listener;
	}

	// -------------------------------handler---------------------------------------------
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0: {
					// Case 0 first notifies the tree adapter and then calls reload on it.
					viewFrame.getQuickBar().viewsPanel.getModelTreeAdapter().notifyDataSetChanged();
					viewFrame.getQuickBar().viewsPanel.getModelTreeAdapter().reload();
				}
			}
		}
	};
}
