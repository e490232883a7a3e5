/*
 * Keeps the list of measurement and note objects for one view, in the order they were added, and
 * removes them both from the list and from the native scene. Callers add() objects after creating
 * them. The removal-by-filter methods collect their matches first and then call remove(), which
 * deletes the native object and then drops the list entry. Queries filter by type code, ID, GUID
 * or author using a linear scan. clear() and clearSequenceNumberNote() also reset the view's
 * selector, so the view must not be null when they run.
 */
package ht.svbase.measure;

import ht.svbase.note.SequenceNumberNote;
import ht.svbase.note.TextNote;
import ht.svbase.util.Log;
import ht.svbase.views.SView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 测量数据管理类。
 */
public class MeasureManager {
    private SView sView;

    /**
     * Insertion order matters, because removeLastMeasure scans from the end to find the newest
     * match.
     */
    private List<Measure> measures = new ArrayList<Measure>();

    private Measure mMeasure;

    public MeasureManager(SView sView) {
        setsView(sView);
    }

    /**
     * 移除最后创建的符合类型的测量对象
     *
     * @param neadRemoveType
     * @return
     */
    public boolean removeLastMeasure(List<Integer> neadRemoveType) {
        // Walks backwards and stops after one removal. For example, with types [101, 107] and a
        // list whose types are [101, 107, 101], only the entry at index 2 is removed.
        for (int i = measures.size() - 1; i >= 0; i--) {
            Measure measure = measures.get(i);

            int measureType = measure.getMeasureType();

            // The int type code is autoboxed, so contains compares Integer values rather than
            // references.
            if (neadRemoveType.contains(measureType)) {

                measure.delete();

                remove(measure);
                break;
            }
        }

        return false;
    }

    public boolean add(Measure measure) {
        if (measure == null)
            return false;
        // Objects that are equal to one already in the list are rejected. It returns true only
        // when the object was newly added.
        if (!measures.contains(measure)) {
            measures.add(measure);

            return true;
        }
        return false;
    }

    public boolean remove(Measure measure) {
        if (measure == null)
            return false;
        // An object that is not in the list returns false, and its native shape is left untouched.
        if (measures.contains(measure)) {
            measure.delete();
            measures.remove(measure);

            return true;
        }

        return false;
    }

    /**
     * 清楚注释标号
     */
    public void clearSequenceNumberNote() {
        sView.getSelector().clear();
        // The index is decremented after each removal so the element that shifts into slot i is
        // checked too. With notes at indices 3 and 4, both are removed.
        for (int i = 0; i < measures.size(); i++) {
            mMeasure = measures.get(i);

            if (mMeasure instanceof SequenceNumberNote) {
                mMeasure.delete();

                measures.remove(mMeasure);
                i--;
            }
        }
    }

    /**
     * 清除所有测量数据。包括数组中的数据和创建在模型上的测量对象。
     *
     * @return
     */
    public boolean clear() {
        // Deletes each object's native part during the loop, then empties the list in one step, so
        // the list is never changed while it is being iterated.
        Log.Err("清除测量数据" + measures);
        sView.getSelector().clear();
        for (Measure measure : measures) {
            if (measure instanceof TextNote) {
                measure.delete();
            } else {
                measure.delete();
            }
            if (measure instanceof SequenceNumberNote) {

            }

        }
        measures.clear();
        return false;
    }

    /**
     * 获取指定类型的测量对象。
     *
     * @param measureType
     * @return
     */
    public List<Measure> getMeasures(int measureType) {
        // Returns a new list. Changing it does not change the manager's list, although the
        // elements are the same objects.
        List<Measure> list = new ArrayList<Measure>();
        for (Measure measure : measures) {
            if (measure.getMeasureType() == measureType)
                list.add(measure);
        }
        return list;
    }

    /**
     * 获取指定类型的测量对象。
     *
     * @param measureTypes
     * @return
     */
    public List<Measure> getMeasures(List<Integer> measureTypes) {
        List<Measure> list = new ArrayList<Measure>();
        for (Measure measure : measures) {
            if (measureTypes.contains(measure.getMeasureType()))
                list.add(measure);
        }
        return list;
    }

    /**
     * 清除指定测量类型。
     *
     * @param measureTypes
     * @return
     */
    public boolean removeMeasuresByType(List<Integer> measureTypes) {
        boolean result = false;
        // Matches are collected into a separate list first, because remove() changes measures and
        // would break a for-each loop running over it.
        List<Measure> list = new ArrayList<Measure>();
        for (Measure measure : measures) {
            if (measureTypes.contains(measure.getMeasureType()))
                list.add(measure);
        }

        if (list.size() > 0) {
            for (Measure m : list) {
                remove(m);
            }
            result = true;
        }
        return result;
    }

    /**
     * 删除指定GUID的测量数据。
     *
     * @param strGUID
     *             GUID
     * @return
     */
    public boolean removeMeasureByGUID(String strGUID) {
        // A null GUID returns false. If several objects share the GUID, all of them are removed.
        if (strGUID == null)
            return false;
        boolean result = false;
        List<Measure> list = new ArrayList<Measure>();
        for (Measure measure : measures) {
            String guid = measure.getGUID();
            if (guid != null)
                if (guid.equals(strGUID))
                    list.add(measure);
        }

        if (list.size() > 0) {
            for (Measure m : list) {
                remove(m);
            }
            result = true;
        }
        return result;
    }

    /**
     * 删除某一用户的测量数据。
     *
     * @param strAuthor
     *             用户
     * @return
     */
    public boolean removeMeauresByAuthor(String strAuthor) {
        // A null author returns false. Every object whose author string is equal to it is removed.
        if (strAuthor == null)
            return false;
        boolean result = false;
        List<Measure> list = new ArrayList<Measure>();
        for (Measure measure : measures) {
            String author = measure.getAuthor();
            if (author != null)
                if (author.equals(strAuthor))
                    list.add(measure);
        }

        if (list.size() > 0) {
            for (Measure m : list) {
                remove(m);
            }
            result = true;
        }
        return result;


    }

    /**
     * 获取指定id的测量对象。
     *
     * @param id
     * @return
     */
    public Measure getMeasureById(int id) {
        Measure measure = null;
        // Returns the first match in insertion order, or null when nothing matches.
        for (Iterator<Measure> iter = measures.iterator(); iter.hasNext(); ) {
            measure = (Measure) iter.next();
            if (measure.getID() == id)
                return measure;
        }
        return null;
    }

    /**
     * 获取指定GUID的测量对象。
     *
     * @param strGUID
     *             GUID
     * @return
     */
    public Measure getMeasureByGUID(String strGUID) {
        Measure measure = null;
        for (Iterator<Measure> iter = measures.iterator(); iter.hasNext(); ) {
            measure = (Measure) iter.next();
            // Skips null entries and null GUIDs instead of throwing, and returns null for a null
            // search key.
            if (strGUID != null && measure != null && measure.getGUID() != null)
                if (measure.getGUID().equals(strGUID))
                    return measure;
        }
        return null;
    }


    public SView getsView() {
        return sView;
    }

    public void setsView(SView sView) {
        this.sView = sView;
    }

    /**
     * 得到所有测量对象的数量
     *
     * @return
     */
    public int getAllMeasuresSize() {
        return measures.size();
    }

}
