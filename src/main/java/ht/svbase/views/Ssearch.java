/*
 * Finds models in a model tree whose names contain a search string and steps through the matches,
 * selecting each one in the view's Selector. A full search fills searchModelCache in depth-first
 * order and resets the cursor currentPos. getNextShape and getPriShape rebuild that cache only
 * when the condition differs from nameCache or dataChange is set; otherwise they move the cursor
 * forward or back with wrap-around. Matching honours caseSensitive only when searchType and
 * operatorObject are both 0.
 */
package ht.svbase.views;

import ht.svbase.model.SModel;
import ht.svbase.model.SShape;

import java.util.ArrayList;

public class Ssearch
{
	private int searchType = 0;
	private int operatorObject = 0;
	private int operator = 0;
	private int caseSensitive = 0;
	private int bomIDCache = -1;
	private String nameCache = new String();
	private boolean dataChange = false;
	private IModelView view = null;
	private int currentPos = 0;
	private ArrayList<SModel> searchModelCache = new ArrayList<SModel>();
	private Selector currentSelector = null;

	public Ssearch()
	{
	}

	public Ssearch(IModelView view)
	{
		this.view = view;
	}
	
	public ArrayList<SModel> getAllFromNameContain(SModel tree, String condition)
	{
		searchModelCache.clear();
		currentPos =0;
		// An empty condition yields an empty list without walking the tree.
		if (condition != null && condition.length() == 0)
		{
			return searchModelCache;
		}else{
			searchName(tree, condition);
		}
		return searchModelCache;
	}
	
	public ArrayList<SModel> getAllFromNameContain(String condition)
	{
		this.nameCache = condition;
		return getAllFromNameContain(view.getModel(), condition);
	}
	
	public int getCaseSensitive()
	{
		return caseSensitive;
	}

	public SShape getNextShape(SModel tree, String condition)
	{
		SShape reShp = null;
		if (condition != null && condition.length() != 0)
		{
			if (!nameCache.equals(condition) || dataChange)
			{
				nameCache = condition;
				dataChange = false;
				getAllFromNameContain(tree,  condition);
			}
			// The bounds check leaves the selection untouched when there are no matches. With
			// three matches the cursor runs 0, 1, 2 and then wraps to 0, returning matches 0, 1
			// and 2 in turn.
			if (currentPos < searchModelCache.size()&& currentPos >= 0)
			{
				reShp = (SShape) searchModelCache.get(currentPos);
				currentPos++;
				if (currentPos >= searchModelCache.size())
				{
					currentPos = 0;
				}
				// Clearing first means addShape adds the match rather than toggling it off if it
				// was already selected.
				view.getSelector().clear();
				view.getSelector().addShape(reShp);
				view.getSelector().fireSelectEvent(Selector.SelectChangedFromShapePick_Msg);
			}
		}
		return reShp;
	}

	public int getOperator()
	{
		return operator;
	}

	public int getOperatorObject()
	{
		return operatorObject;
	}

	public SShape getPriShape(SModel tree,  String condition)
	{
		SShape reShp = null;
		if (condition != null && condition.length() != 0)
		{
			// The cursor stands one past the match last shown, as getNextShape leaves it, so the
			// previous match is two back; after a rebuild nothing is shown and the first is returned.
			int back = 2;
			if (!nameCache.equals(condition) || dataChange)
			{
				nameCache = condition;
				dataChange = false;
				getAllFromNameContain(tree,  condition);
				back = 0;
			}
			if (currentPos < searchModelCache.size()&&currentPos >= 0)
			{
				// With three matches and the cursor at 2 after match 1 was shown, (2+3-2)%3 gives
				// 0. Adding the size first lets a cursor of 0 wrap back, as (0+3-2)%3 gives 1.
				currentPos = (currentPos + searchModelCache.size() - back) % searchModelCache.size();
				reShp = (SShape)searchModelCache.get(currentPos);
				// The cursor is left one past the returned match, wrapping to 0, so either step
				// goes on from it.
				currentPos++;
				if (currentPos >= searchModelCache.size())
				{
					currentPos = 0;
				}
				view.getSelector().clear();
				view.getSelector().addShape(reShp);
				view.getSelector().fireSelectEvent(Selector.SelectChangedFromShapePick_Msg);
			}
		}
		return reShp;
	}

	// Search type
	public int getSearchType()
	{
		return searchType;
	}

	public boolean isDataChange()
	{
		return dataChange;
	}

	public ArrayList<SModel> searchAllFromNameContain(String condition)
	{
		// Unlike the one-argument getAllFromNameContain, this leaves nameCache unchanged, while
		// currentPos is still reset to 0.
		ArrayList<SModel> models = getAllFromNameContain(view.getModel(),  condition);
		view.getSelector().clear();
		SShape[] shapes = new SShape[models.size()];
		// Every match becomes selected at once. The array is sized to the list, so toArray fills
		// it in place.
		view.getSelector().addShapes(models.toArray(shapes));
		view.getSelector().fireSelectEvent(Selector.SelectChangedFromShapePick_Msg);
		return models;
	}

	public SShape searchFromBomID(SModel tree,  int bomID)
	{
		return null;
	}
	
	public SShape searchNextShape(String condition)
	{
		return getNextShape(view.getModel(),  condition);
	}
	
	public SShape searchPriShape(String condition)
	{
		return getPriShape(view.getModel(),  condition);
	}

	public void setCaseSensitive(int v)
	{
		caseSensitive = v;
	}

	public void setDataChange(boolean dataChange)
	{
		this.dataChange = dataChange;
	}

	public void setOperator(int v)
	{
		operator = v;
	}

	public void setOperatorObject(int v)
	{
		operatorObject = v;
	}

	public void setSearchType(int v)
	{
		searchType = v;
	}

	private void searchName(SModel stree,String condition)
	{
		if (stree == null)
		{
			return;
		}
		// A node is tested before its children, so parents precede their descendants in the cache.
		if (searchTest(stree,condition))
		{
			searchModelCache.add(stree);
		}
		for (SModel m : stree.getSubModels())
		{
			searchName(m,condition);
		}
	}

	private boolean searchTest(SModel model,String condition)
	{
		// Any other searchType or operatorObject, or a caseSensitive outside 0 and 1, never
		// matches.
		if (searchType == 0)
		{
			if (operatorObject == 0)
			{
				// 0 compares ignoring case, 1 compares exactly
				if (caseSensitive == 0)
				{
					if (model.getName().toLowerCase().contains(condition.toLowerCase()))
					{
						return true;
					}
				} else if (caseSensitive == 1)
				{
					if (model.getName().contains(condition))
					{
						return true;
					}
				}
			} else if (operatorObject == 1)
			{

			} else if (operatorObject == 2)
			{

			}
		}
		return false;
	}

}
