/*
 * Keeps a tree flattened into one list of TreeNode rows, where each node's group acts as its depth
 * and its checkable flag marks it as expanded. toggleExpand opens a node by inserting its children
 * right after it, one group deeper, or closes it by removing the following run of deeper rows. In
 * both cases it renumbers the indices of the rows that follow and notifies the view. getView
 * returns null here.
 */
package ht.sview.dialog.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import ht.sview.repair.TreeNode;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TreeListAdapter extends BaseAdapter
{
	public List<TreeNode> nodes = new ArrayList<TreeNode>();
	public Context context;

	public TreeListAdapter(Context context)
	{
		this.context = context;
	}

	public TreeListAdapter(List<TreeNode> objects, Context context)
	{
		this.nodes = objects;
		this.context = context;
	}

	@Override
	public int getCount()
	{
		return nodes == null ? 0 : nodes.size();
	}

	@Override
	public Object getItem(int position)
	{
		return nodes == null ? null : nodes.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		return null;
	}
	
	/**
	 * Nodes without children are ignored. Collapsing removes each following node whose group is
	 * greater than this one's and stops at the first row that is not deeper, so nested expanded
	 * subtrees go with it; e.g. a node of group 1 followed by groups 2,3,2,1 loses the 2,3,2 run.
	 */
	public void toggleExpand(int postion)
	{
		if(nodes.get(postion).hasChildren())//判断是否有子节点，进行展开，收缩
		{
			if(nodes.get(postion).isCheckable())
			{
				nodes.get(postion).setCheckable(false);
				TreeNode currentNode = nodes.get(postion);
				List<TreeNode> nodelist = new ArrayList<TreeNode>();
				for(int i = postion+1;i<nodes.size();i++)
				{
					if(currentNode.getGroup()<nodes.get(i).getGroup())
					{
						nodelist.add(nodes.get(i));
					}
					else
					{
						break;
					}
				}
				nodes.removeAll(nodelist);
				for(int i = postion + 1;i<nodes.size();i++)
				{
					nodes.get(i).setIndex(i);
				}
				notifyDataSetChanged();
			}
			else
			{
				TreeNode currentNode = nodes.get(postion);
				currentNode.setCheckable(true);
				int nodeGroup = currentNode.getGroup();//设置Group+1,增加新的item进行展开
				nodeGroup ++;
				LinkedList<TreeNode> nodeChildren = currentNode.getChildren();//获取全部子节点
				//将子节点设置属性并加入到List中
				for(int i = 0;i<nodeChildren.size();i++)
				{
					// Children are inserted collapsed and one group deeper, so their own children
					// stay hidden until toggled.
					TreeNode node = nodeChildren.get(i);
					node.setGroup(nodeGroup);
					node.setCheckable(false);
					nodes.add(postion+1, node);
				}
				// Only rows after the toggled node move, so the indices before it are left as they
				// are.
				for(int i = postion+1;i<nodes.size();i++)
				{
					nodes.get(i).setIndex(i);
				}
				notifyDataSetChanged();
			}
		}
	}
}
