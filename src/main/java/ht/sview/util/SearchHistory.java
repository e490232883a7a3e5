/*
 * Keeps a most-recent-first list of search keywords as JSON under the searchKey preference.
 * saveSearchKey loads the list through getSearchKeys, drops an equal entry, puts the new key at
 * the front and writes the whole list back. Both methods share one lazily created Gson.
 */
package ht.sview.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ht.svbase.repair.bean.SWearingPart;
import ht.sview.repair.TextHolder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述:查找历史服务
 *
 */
public class SearchHistory
{
	private static List<SWearingPart> wearingParts;
	/**
	 * Scratch state shared across calls; it is reset to -1 at each save and ends as the index of
	 * the last equal entry.
	 */
	private static int selectedIndex;
	private static Gson gson;

	public static Gson getGson()
	{
		if (gson == null)
		{
			gson = new Gson();
		}
		return gson;
	}

	/**
	 * 将搜索关键字保存到本地配置中，最新的关键字排在最前面
	 *
	 */
	public static void saveSearchKey(Context context, String searchKey)
	{
		List<TextHolder> mTextHolders = new ArrayList<TextHolder>();
		selectedIndex = -1;
		mTextHolders = getSearchKeys(context);
		// If equal entries somehow repeat, only the last one found is removed.
		for (int i = 0; i < mTextHolders.size(); i++)
		{
			if (searchKey.equals(mTextHolders.get(i).getText()))
			{
				selectedIndex = i;
			}
		}
		if (selectedIndex != -1)
		{
			mTextHolders.remove(selectedIndex);
		}
		// Example: stored [b, a], saving a gives [a, b]; saving c then gives [c, a, b]. The list
		// has no size limit.
		mTextHolders.add(0, new TextHolder(searchKey));
		PrefUtils.putStringIfNotNull(context, "searchKey", getGson().toJson(mTextHolders));
	}

	/**
	 * 读取本地配置中保存的搜索关键字列表
	 */
	public static List<TextHolder> getSearchKeys(Context context)
	{
		// Stays an empty list when nothing has been saved yet.
		List<TextHolder> mTextHolders = new ArrayList<TextHolder>();
		String saveKeys = PrefUtils.getString(context, "searchKey");
		if (!TextUtils.isEmpty(saveKeys))
		{
			Type listType = new TypeToken<ArrayList<TextHolder>>()
			{
			}.getType();
			mTextHolders = getGson().fromJson(saveKeys.toString(), listType);
		}
		return mTextHolders;
	}
}
