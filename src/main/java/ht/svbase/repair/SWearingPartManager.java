/*
 * Loads the spare-part data through a reader bound to one 3D view and answers lookups and keyword
 * searches over it. The reader owns two lists, parts and wearing parts, and each wearing part
 * carries problems that in turn list related parts and animations. Every lookup first re-reads the
 * reader's lists through the two getters, so results reflect whatever the last readFile call
 * loaded. Part-to-shape matching goes through the native calls, which turn a part's animation path
 * into a model path and then into a view shape ID. getSearchResult runs the search methods in a
 * fixed sequence and groups their maps under a category label.
 */
package ht.svbase.repair;

import ht.svbase.model.SModel;
import ht.svbase.natives.ShapeNatives;
import ht.svbase.natives.ViewNatives;
import ht.svbase.repair.bean.SPart;
import ht.svbase.repair.bean.SProblem;
import ht.svbase.repair.bean.SRelationAnimation;
import ht.svbase.repair.bean.SWearingPart;
import ht.svbase.views.SView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/** 
 * 
 * <p>description：易损件管理类</p> 
 */
public class SWearingPartManager {
	/**
	 * Cache of the reader's wearing-part list; it is replaced by the reader's current list on
	 * every getAllWearingPartList call, so it is never the source of truth.
	 */
	LinkedList<SWearingPart> wearingPartList = new LinkedList<SWearingPart>();
	/**
	 * Cache of the reader's part list, replaced on every getAllPartList call in the same way.
	 */
	LinkedList<SPart> partList = new LinkedList<SPart>();
	SView sview;
	
	/**
	 * Holds the parsed lists that every query method reads; it is created in the constructor and
	 * filled by readFile.
	 */
	SWearingPartReader reader;
	
	public SWearingPartManager(SView sview){
		this.sview = sview;
		// The field has no initializer and this is the constructor, so the check always passes and
		// each manager gets its own reader for the given view.
		if(reader == null){
			reader = new SWearingPartReader(sview);
		}
	}
	
	/**
	 * 易损件文件读取
	 * @param filePath--文件地址(包括文件名)
	 */
	public void readFile(String filePath){
		reader.readWearingPartxml(filePath);
	}
	
	/**
	 * 通过ID获得一个易损件
	 * @param id-------易损件id
	 * @return 易损件
	 */
	public SWearingPart getWearingPartByID(int id){
		SWearingPart result = null;
		
		// Linear scan in list order; null comes back when no wearing part has the ID.
		for(SWearingPart item:getAllWearingPartList()){
			if(item.getID() == id){
				result = item;
				break;
			}
		}
		
		return result;
	}
	
	/** 
	 * 获得所有的易损件列表
	 * @return 易损件列表
	 */  
	public LinkedList<SWearingPart> getAllWearingPartList(){
		// Re-fetching the reader's list here lets callers created before readFile still see the
		// loaded data afterwards.
		wearingPartList = reader.wearingPartList;
		return wearingPartList;
	}
	
	/**
	 * 获得所有的零件列表
	 * @return 零件列表
	 */
	public LinkedList<SPart> getAllPartList(){
		partList = reader.partList;
		return partList;
	}
	
	/**
	 * 根据零件id获取一个零件
	 * @param partID-----------------------  零件id
	 * @return
	 */
	public SPart getSpartByID(int partID){
		SPart result = null;
		// The result is the first part in list order with a matching ID, or null when there is
		// none.
		for(SPart item:getAllPartList()){
			if(item.getID() == partID){
				result = item;
				break;
			}
		}
		return result;
	}
	
	/** 
	 * 根据零件Name查找零件,若有重复零件名称，返回第一个零件(注意此方法)
	 * @param partName---------------------------------	零件名
	 * @return 零件SPart
	 */  
	public SPart getSpartByName(String partName){
		SPart result = null;
		// The comparison is exact and case-sensitive, unlike the search methods, so "Housing" does
		// not find "housing".
		for(SPart item:getAllPartList()){
			if(item.getName().equals(partName)){
				result = item;
				break;
			}
		}
		return result;
	}
	
	/**
	 * 根据零件id获取对应的易损件
	 * @param partID-----------------------零件id
	 * @return
	 */
	public SWearingPart getWearingPartByPartID(int partID){
		SWearingPart result = null;
		// 获取plc动画下零件路径
		String shapePath = ViewNatives.getShapePath(partID,sview.getNativeViewID());
		
		for (SWearingPart item : getAllWearingPartList()) {
			// Each wearing part's own part ID is mapped to a model path through
			// getWearingPartPathByPartID, and the first path equal to the shape's path decides the
			// result.
			if(getWearingPartPathByPartID(item.getPartID()).equals(shapePath)){
				result = item;
				break;
			}
		}
		return result;
	}
	
	/** 
	 * 根据零件id 获取易损件路径
	 * @param partID---------------零件id
	 * @return plc路径
	 */  
	public String getWearingPartPathByPartID(int partID){
		String result = null;
		for(SPart itemSPart:getAllPartList()){
			if(itemSPart.getID() == partID){
				// The stored animation path is converted by the native layer into the model path
				// format that ViewNatives.getShapePath also produces.
				result = ShapeNatives.animationPathToM3D(sview.getNativeViewID(), itemSPart.getPlcPath());
				break;
			}
		}
		// Null when no part has the ID.
		return result;
	}
	
	/**
	 * 根据零件id 获取一个零件
	 * @param partID---------------零件id
	 * @return 零件
	 */
	public SPart getSPartByPartID(int partID){
		
		SPart result = null;
		
		// Same scan as getSpartByID; the first part with the ID wins.
		for(SPart itemSPart:getAllPartList()){
			if(itemSPart.getID() == partID){
				result = itemSPart;
				break;
			}
		}
		
		return result;
	}
	
	
	/** 
	 * 根据故障代码获取故障
	 * @param code---------------故障代码
	 * @return 故障具体信息
	 */  
	public SProblem getProblemByCode(String code){
		SProblem result = null;
		// Every problem of every wearing part is checked with an exact, case-sensitive code
		// comparison; null when none matches.
		for(SWearingPart itemSWearingPart:getAllWearingPartList()){
			for(SProblem itemSProblem:itemSWearingPart.getProblemList()){
				if(itemSProblem.getCode().equals(code)){
					result = itemSProblem;
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * 根据故障id获取故障
	 * @param problemID---------------故障id
	 * @return 故障具体信息
	 */
	public SProblem getProblemByID(int problemID){
		SProblem result = null;
		// Same nested scan as getProblemByCode, but comparing problem IDs; null when no problem
		// has the ID.
		for(SWearingPart itemSWearingPart:getAllWearingPartList()){
			for(SProblem itemSProblem:itemSWearingPart.getProblemList()){
				if(itemSProblem.getID() == problemID){
					result = itemSProblem;
					break;
				}
			}
		}
		return result;
	}
	

	/** 
	 * 根据一个易损件，找到属于此件的所有故障
	 * @param wearingPart-----------一个易损件
	 * @return	故障列表
	 */  
	public LinkedList<SProblem> getProblemList(SWearingPart wearingPart){
		LinkedList<SProblem> result = new LinkedList<SProblem>();
		// 按ID匹配管理器中的易损件
			for(SWearingPart item:getAllWearingPartList()){
				// Only the ID is compared, so the argument may be any object carrying a stored
				// wearing part's ID; the list comes from the stored entry, not from the argument.
				if(item.getID() == wearingPart.getID()){
					result = item.getProblemList();
					break;
				}
			}

		// When no stored wearing part has the ID, the freshly created empty list is returned
		// rather than null.
		return result;
	}
	
	/** 
	 * 通过问题id获取相关零件列表
	 * @param problemID----------问题id
	 * @return 相关零件列表
	 */  
	public LinkedList<SPart> getRelationPartByProblemID(int problemID){
		// Delegates to getProblemByID and returns that problem's related-part list.
		return getProblemByID(problemID).getRelationPartList();
	}
	
	/** 
	 * 通过问题id获取相关零件动画列表
	 * @param problemID---------问题id
	 * @return 相关零件动画列表
	 */  
	public LinkedList<SRelationAnimation> getRelationAnimationByProblemID(int problemID){
		// Same lookup as getRelationPartByProblemID, returning the problem's animation list.
		return getProblemByID(problemID).getRelationAnimationList();
	}
	
	/** 
	 * 通过一个问题id，找到具有此问题的所有易损件列表
	 * @param problemID-----------问题id
	 * @return 具有此问题的易损件列表
	 */  
	public LinkedList<SWearingPart> getWearingPartList(int problemID){
		LinkedList<SWearingPart> result = new LinkedList<SWearingPart>();
		
		for(SWearingPart item:getAllWearingPartList()){
			// The break ends only the problem loop, so each wearing part is added at most once
			// even if several of its problems carry the ID, and scanning continues with the next
			// wearing part.
			for(SProblem itemSProblem:item.getProblemList()){
				if(itemSProblem.getID() == problemID){
					result.add(item);
					break;
				}
			}
		}
		
		return result;
	}
	 
	/**
	 * 根据输入框内的关键词进行搜索
	 * @param keyWord ---- 要搜索的关键字
	 * @return SearchResult 返回hashMap存储的各类搜索结果
	 */
	public Map<Map<String,LinkedList<SWearingPart>>,String> getSearchResult(String keyWord){
		//该搜索功能说明：
		/* 在同一类别中(即search...方法)：
		 * 1.输入的关键字可能cover前一个输入的关键字
		 * 2.输入的关键字可能是后一个输入的关键字的子字符串
		 * 在不同类别中(即search...方法)：
		 * 可能存在重复的搜索结果
		 */
	
		Map<Map<String,LinkedList<SWearingPart>>,String> searchResult = new HashMap<Map<String,LinkedList<SWearingPart>>,String>();
		// A null or empty keyword skips all searches and yields an empty map.
		if(keyWord != null && keyWord.length() != 0){
			// Lowercasing here pairs with each search method lowercasing the field it tests, which
			// makes matching case-insensitive; the search methods do not lowercase the keyword
			// themselves.
			keyWord = keyWord.toLowerCase();
			//1.常用的方法是以下的三个搜索： 零件搜索、模型搜索、易损件搜索
			//1.1搜索所有零件中符合该关键词的零件
			Map<String,LinkedList<SWearingPart>> resultSearchPartBarCode = searchByPartBarCode(keyWord);
			//若该关键字在相应的功能可以找到符合条件的易损件且搜索链表中还不包含这种搜索结果
			if(resultSearchPartBarCode.size() != 0 && !searchResult.containsValue(resultSearchPartBarCode.keySet())){
				//将该搜索结果添加到searchResult中去，并标明这个搜索结果属于搜索零件
				searchResult.put(resultSearchPartBarCode, "Part");
			};
		
			//接着依次执行其他的搜索种类
			Map<String,LinkedList<SWearingPart>> resultSearchPartName = searchByPartName(keyWord);
			// Only non-empty maps are stored; an empty map means the category found nothing.
			if(resultSearchPartName.size() != 0 && !searchResult.containsValue(resultSearchPartName)){
				searchResult.put(resultSearchPartName, "Part");
			};
			
			Map<String,LinkedList<SWearingPart>> resultSearchModelName = searchByModelName(keyWord);
			// Map keys compare by content, so if two categories return equal maps they occupy one
			// entry and the label from the later put remains.
			if(resultSearchModelName.size()!=0 && !searchResult.containsValue(resultSearchModelName)){
				searchResult.put(resultSearchModelName, "Part");
			};
			
			Map<String,LinkedList<SWearingPart>> resultSearchWearingPartName = searchByWearingPart(keyWord);
			if(resultSearchWearingPartName.size()!=0 && !searchResult.containsValue(resultSearchWearingPartName)){
				// Wearing-part name matches are the only ones labelled "WearingPart".
				searchResult.put(resultSearchWearingPartName, "WearingPart");
			};
			
			// The problem-based searches from here on are all labelled "Problem". Because the
			// outer map is a HashMap, its iteration order need not follow this call order.
			Map<String,LinkedList<SWearingPart>> resultSearchProNameByCode = searchByProblemName(keyWord);
			if(resultSearchProNameByCode.size()!=0 && !searchResult.containsValue(resultSearchProNameByCode)){
				searchResult.put(resultSearchProNameByCode, "Problem");
			};
			
			Map<String,LinkedList<SWearingPart>> resultProblemReason = searchByProblemReason(keyWord);
			if(resultProblemReason.size()!=0 && !searchResult.containsValue(resultProblemReason)){
				searchResult.put(resultProblemReason, "Problem");
			};
			
			Map<String,LinkedList<SWearingPart>> resultProblemSolve = searchByProblemSolve(keyWord);
			if(resultProblemSolve.size()!=0 && !searchResult.containsValue(resultProblemSolve)){
				searchResult.put(resultProblemSolve, "Problem");
			};
			
			Map<String,LinkedList<SWearingPart>> resultSearchProCode = searchByProblemCode(keyWord);
			if(resultSearchProCode.size()!=0 && !searchResult.containsValue(resultSearchProCode)){
				searchResult.put(resultSearchProCode, "Problem");
			};
			
			//添加故障调查搜索对象
			Map<String,LinkedList<SWearingPart>> resultProblemInvestigate = searchByProblemInvestigate(keyWord);
			if(resultProblemInvestigate.size()!=0 && !searchResult.containsValue(resultProblemInvestigate)){
				searchResult.put(resultProblemInvestigate, "Problem");
			};
			
			//添加复杂搜索---故障代码+名称
			Map<String,LinkedList<SWearingPart>> resultProblemCodeAndName = searchByProblemCodeAndName(keyWord);
			if(resultProblemCodeAndName.size()!=0 && !searchResult.containsValue(resultProblemCodeAndName)){
				searchResult.put(resultProblemCodeAndName, "Problem");
			};
		
		}
		return searchResult;
	}
	
	/**
	 * 根据零件的条形码搜索与此零件有关的易损件
	 * @param barCodeString ----零件条形码
	 * @return 返回hashMap(如果没找零件或者与零件相关的易损件，返回的是{}(并未指向null))
	 * 零件的条形码为key值 ；  零件名称--条形码  ：           水泥壳体----水泥壳体001
	 * 
	 * 1.易损件所用到的零件中具有此特征的零件
	 * 2.故障关联的零件中具有此特征的零件
	 * 因为条形码相同，所以在第一类搜索和第二类搜索中符合条件的只会存在一个，要么是之前的没有搜索条形码，要么是之前的已经搜过了，不会有新的搜索结果 
	 */
	public Map<String,LinkedList<SWearingPart>> searchByPartBarCode(String barCodeString){
		// Result map from barcode to the wearing parts tied to that part; it is empty when nothing
		// matches.
		Map<String, LinkedList<SWearingPart>> searchResultByAll=new HashMap<String, LinkedList<SWearingPart>>();
		
		for(SPart part:getAllPartList()){
			// Substring test on the lowercased barcode, so keyword "001" matches barcode
			// "HOUSING001".
			if(part.getBarCode().toLowerCase().contains(barCodeString)){
				LinkedList<SWearingPart> searchWearingPartList = new LinkedList<SWearingPart>();
				for(SWearingPart wearingPart:getAllWearingPartList()){
					// First pass: wearing parts whose own part is this one. The contains check,
					// which relies on SWearingPart equality, keeps a wearing part from being
					// listed twice.
					if(wearingPart.getPartID() == part.getID() && !searchWearingPartList.contains(wearingPart)){
						searchWearingPartList.add(wearingPart);
					}
				}
				
				// Second pass: wearing parts with any problem that lists this part as related,
				// skipping those the first pass already added.
				for(SWearingPart wearingPart:getAllWearingPartList()){
					for(SProblem problem:wearingPart.getProblemList()){
						for(SPart partOfProblem:problem.getRelationPartList()){
							if(partOfProblem.getID() == part.getID() && !searchWearingPartList.contains(wearingPart)){
								searchWearingPartList.add(wearingPart);
							}
						}
					}
				}
				// If two parts share a barcode, the later part's list replaces the earlier one
				// under that key.
				searchResultByAll.put(part.getBarCode(), searchWearingPartList);
			}
		}
		return searchResultByAll;
	}
	
	/**
	 * 根据零件的名称搜索与此零件有关的易损件
	 * @param partNameString----零件名称
	 * @return hashMap(如果没找零件或者与零件相关的易损件，返回的是{}(并未指向null))
	 * 零件名称--条形码  ：        水泥壳体----水泥壳体001
	 * 
	 * 1.易损件所用到的零件中具有此特征的零件
	 * 2.故障关联的零件中具有此特征的零件
	 * 因为名称相同，所以在第一类搜索和第二类搜索中符合条件的只会存在一个，要么是之前的没有搜索名称，要么是之前的已经搜过了，不会有新的搜索结果
	 */
	public Map<String,LinkedList<SWearingPart>> searchByPartName(String partNameString){
		Map<String, LinkedList<SWearingPart>> searchResultByAll=new HashMap<String, LinkedList<SWearingPart>>();
		for(SPart part:getAllPartList()){
			// Same two-pass collection as searchByPartName's barcode counterpart, but matching on
			// the lowercased part name.
			if(part.getName().toLowerCase().contains(partNameString)){
				LinkedList<SWearingPart> searchWearingPartList = new LinkedList<SWearingPart>();
				for(SWearingPart wearingPart:getAllWearingPartList()){
					if(wearingPart.getPartID()==part.getID() && !searchWearingPartList.contains(wearingPart)){
						searchWearingPartList.add(wearingPart);
					}
				}
				
				for(SWearingPart wearingPart:getAllWearingPartList()){
					for(SProblem problem:wearingPart.getProblemList()){
						for(SPart partOfProblem:problem.getRelationPartList()){
							if(partOfProblem.getID() == part.getID() && !searchWearingPartList.contains(wearingPart)){
								searchWearingPartList.add(wearingPart);
							}
						}
					}
				}
				// Parts with the same name share one key, and the last such part's list is the one
				// kept.
				searchResultByAll.put(part.getName(), searchWearingPartList);
			}
		}
		return searchResultByAll;
	}
	
	/**
	 * 根据模型的名称搜索与此零件有关的易损件
	 * @param modelString ----模型名称
	 * @return hashMap(如果没找零件或者与零件相关的易损件，返回的是{}(并未指向null))
	 * 模型名称--条形码  ：        示例模型----水泥壳体001
	 * 
	 * 1.易损件所用到的零件中具有此特征的零件
	 * 2.故障关联的零件中具有此特征的零件
	 * 因为同一个零件模型中可能有多个特征，所以在第一类搜索和第二类搜索中符合条件的包含不止一个，
	 * 意味着同一个易损件可能搜索到多次，必须要用SWearingPart做唯一标识
	 */
	public Map<String,LinkedList<SWearingPart>> searchByModelName(String modelString){
		Map<String, LinkedList<SWearingPart>> searchResultByAll=new  HashMap<String, LinkedList<SWearingPart>>();
		for(SPart part:getAllPartList()){
			// The part's animation path goes to a model path, then to the view's native path form,
			// then to a shape ID, so the part can be resolved to the SModel loaded in the view.
			String partPath = ShapeNatives.animationPathToM3D(sview.getNativeViewID(),part.getPlcPath());
			int id = ShapeNatives.getId(ShapeNatives.M3DPathToSVLPath(sview.getNativeViewID(), partPath),sview.getNativeViewID());
			SModel sModel = sview.getModel(id);
			// Parts whose shape has no model in the view are skipped instead of failing.
			if(sModel != null && sModel.getName().toLowerCase().contains(modelString)){
				LinkedList<SWearingPart> searchWearingPartList = new LinkedList<SWearingPart>();
				for(SWearingPart wearingPart:getAllWearingPartList()){
					if(wearingPart.getPartID() == part.getID() && !searchWearingPartList.contains(wearingPart)){
						searchWearingPartList.add(wearingPart);
					}
				}
				for(SWearingPart wearingPart:getAllWearingPartList()){
					for(SProblem problem:wearingPart.getProblemList()){
						for(SPart partOfProblem:problem.getRelationPartList()){
							if(partOfProblem.getID() == part.getID() && !searchWearingPartList.contains(wearingPart)){
							    searchWearingPartList.add(wearingPart);
							}
						}
					}
				}
				// Keyed by model name, so when several parts resolve to models of the same name,
				// the last one's wearing-part list replaces the earlier ones.
				searchResultByAll.put(sModel.getName(), searchWearingPartList);
			}
		}
		return searchResultByAll;
	}
	
	/**
	 * 根据易损件的名称搜索相应的易损件
	 * @param wearingPartString--易损件名称
	 * @return hashMap(如果没找零件或者与零件相关的易损件，返回的是{}(并未指向null))
	 * 易损件名称--条形码  ：      人工测量----人工测量001
	 */
	public Map<String,LinkedList<SWearingPart>> searchByWearingPart(String wearingPartString){
		Map<String, LinkedList<SWearingPart>> searchResultByAll=new HashMap<String, LinkedList<SWearingPart>>();
		for(SWearingPart wearingPart:getAllWearingPartList()){
			// Matches on the wearing part's own lowercased name; no part or problem data is
			// consulted.
			if(wearingPart.getName().toLowerCase().contains(wearingPartString)){
				LinkedList<SWearingPart> searchWearingPartList=new LinkedList<SWearingPart>();
				// The list is new and empty here, so this check always passes; each entry holds
				// exactly one wearing part.
				if(!searchWearingPartList.contains(wearingPart)){
					searchWearingPartList.add(wearingPart);
				}
				// If two wearing parts share a name, only the later one remains under that key.
				searchResultByAll.put(wearingPart.getName(), searchWearingPartList);
			}
		}
		return searchResultByAll;
	}
	
	
	/**
	 * 故障解决办法搜索
	 * @param proSolveString--故障解决办法
	 * @return hashMap(如果没找零件或者与零件相关的易损件，返回的是{}(并未指向null))
	 * 易损件名称--条形码  ：      人工测量----人工测量001
	 */
	private Map<String,LinkedList<SWearingPart>> searchByProblemSolve(String proSolveString) {
		Map<String,LinkedList<SWearingPart>> searchResultByAll = new HashMap<String,LinkedList<SWearingPart>>();
		for(SWearingPart wearingPart:getAllWearingPartList()){
			for(SProblem problem:wearingPart.getProblemList()){
				// Each problem whose lowercased solution text contains the keyword produces a
				// one-element list holding its owning wearing part.
				if(problem.getSolve().toLowerCase().contains(proSolveString)){
					LinkedList<SWearingPart> searchWearingPartList = new LinkedList<SWearingPart>();
					if(!searchWearingPartList.contains(wearingPart)){
						searchWearingPartList.add(wearingPart);
					}
					// Keyed by the original solution text; if wearing parts A and B both have a
					// problem whose solution reads "replace seal", the key ends up holding only B.
					searchResultByAll.put(problem.getSolve(), searchWearingPartList);
				}
			}
		}
		return searchResultByAll;
	}

	/**
	 * 根据故障代码搜索相应的易损件
	 * @param problemCode --- 故障代码
	 * @return hashMap(如果没找零件或者与零件相关的易损件，返回的是{}(并未指向null))
	 * 故障代码--易损件   ：      10-22-00----apI腹腔泵压力下降
	 */
	public Map<String, LinkedList<SWearingPart>> searchByProblemCode(String problemCode){
		Map<String, LinkedList<SWearingPart>> searchResultByAll=new HashMap<String, LinkedList<SWearingPart>>();
		for(SWearingPart wearingPart:getAllWearingPartList()){
			for(SProblem problem:wearingPart.getProblemList()){
				// Substring match on the lowercased code, so keyword "22-00" matches code
				// "10-22-00".
				if(problem.getCode().toLowerCase().contains(problemCode)){
					LinkedList<SWearingPart> searchWearingPartList=new LinkedList<SWearingPart>();
					if(!searchWearingPartList.contains(wearingPart)){
						searchWearingPartList.add(wearingPart);
					}
					// Problems sharing a code overwrite one another, leaving the last owning
					// wearing part under that code.
					searchResultByAll.put(problem.getCode(), searchWearingPartList);
				}
			}
		}
		
		return searchResultByAll;
	}

	/**
	 * 故障原因搜索
	 * @param problemReasonString--故障原因
	 * @return hashMap(如果没找零件或者与零件相关的易损件，返回的是{}(并未指向null))
	 * 易损件名称--条形码  ：      人工测量----人工测量001
	 */
	public Map<String,LinkedList<SWearingPart>> searchByProblemReason(String problemReasonString){
		Map<String,LinkedList<SWearingPart>> searchResultByAll = new HashMap<String,LinkedList<SWearingPart>>();
		for(SWearingPart wearingPart:getAllWearingPartList()){
			for(SProblem problem:wearingPart.getProblemList()){
				// Same pattern as the other problem searches, applied to the lowercased reason
				// text.
				if(problem.getReason().toLowerCase().contains(problemReasonString)){
					LinkedList<SWearingPart> searchWearingPartList = new LinkedList<SWearingPart>();
					if(!searchWearingPartList.contains(wearingPart)){
						searchWearingPartList.add(wearingPart);
					}
					// Identical reason texts collapse to one key holding the last matching wearing
					// part.
					searchResultByAll.put(problem.getReason(), searchWearingPartList);
				}
			}
		}
		return searchResultByAll;
	}
	
	/**
	 * 故障调查搜索
	 * @param problemInvestigateString--故障调查
	 * @return hashMap(如果没找零件或者与零件相关的易损件，返回的是{}(并未指向null))
	 * 故障调查--条形码  ：      测量偏差,但测量数值都正常----人工测量001
	 */
	public Map<String,LinkedList<SWearingPart>> searchByProblemInvestigate(String problemInvestigateString) {
		Map<String,LinkedList<SWearingPart>> searchResultByAll= new HashMap<String,LinkedList<SWearingPart>>();
		for(SWearingPart wearingPart:getAllWearingPartList()){
			for(SProblem problem:wearingPart.getProblemList()){
				// Same pattern, applied to the investigation text; the key is the original text,
				// and the last match wins on duplicates.
				if(problem.getInvestigate().toLowerCase().contains(problemInvestigateString)){
					LinkedList<SWearingPart> searchWearingPartList = new LinkedList<SWearingPart>();
					if(!searchWearingPartList.contains(wearingPart)){
						searchWearingPartList.add(wearingPart);
					}
					searchResultByAll.put(problem.getInvestigate(),searchWearingPartList);
				}
			}
		}
		return searchResultByAll;
	}
	
	/**
	 * 故障名称搜索
	 * @param problemNameString--故障名称
	 * @return hashMap(如果没找零件或者与零件相关的易损件，返回的是{}(并未指向null))
	 * 易损件名称--条形码  ：      人工测量----人工测量001
	 */
	public Map<String,LinkedList<SWearingPart>> searchByProblemName(String problemNameString){
		Map<String,LinkedList<SWearingPart>> searchResultByAll= new HashMap<String,LinkedList<SWearingPart>>();
		for(SWearingPart wearingPart:getAllWearingPartList()){
			for(SProblem problem:wearingPart.getProblemList()){
				// Same pattern, applied to the problem name; the key is the original name, and the
				// last match wins on duplicates.
				if(problem.getName().toLowerCase().contains(problemNameString)){
					LinkedList<SWearingPart> searchWearingPartList = new LinkedList<SWearingPart>();
					if(!searchWearingPartList.contains(wearingPart)){
						searchWearingPartList.add(wearingPart);
					}
					searchResultByAll.put(problem.getName(),searchWearingPartList);
				}
			}
		}
		return searchResultByAll;
	}
	
	/**
	 * 复杂搜索（故障代码+故障名称）
	 * @param problemCodeAndNameString--故障代码+故障名称
	 * @return hashMap(如果没找零件或者与零件相关的易损件，返回的是{}(并未指向null))
	 * 故障代码+故障名称--条形码  ：      09-1A-00+左气动阀动作超时----人工测量001
	 */
	public Map<String,LinkedList<SWearingPart>> searchByProblemCodeAndName(
			String problemCodeAndNameString) {
		Map searchResultByAll = new HashMap<String,LinkedList<SWearingPart>>();
		for(SWearingPart wearingPart:getAllWearingPartList()){
			for(SProblem problem:wearingPart.getProblemList()){
				// The code and name are joined with "+" before lowercasing, so for code "09-1A-00"
				// the tested text begins with "09-1a-00+", and the keyword must already be
				// lowercase to match the code part.
				if((problem.getCode()+"+"+problem.getName()).toLowerCase().contains(problemCodeAndNameString)){
					LinkedList searchWearingPartList = new LinkedList<SWearingPart>();
					if(!searchWearingPartList.contains(wearingPart)){
						searchWearingPartList.add(wearingPart);
					}
					// The key keeps the original case of the joined text, and the last match wins
					// when two problems give the same text.
					searchResultByAll.put(problem.getCode()+"+"+problem.getName(), searchWearingPartList);
				}
			}
		}
		return searchResultByAll;
	}
	
	
}
