/*
 * Holds the help questions as groups, each with a title and a list of entries that carry a title
 * and a url.
 */
package ht.sview.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The help page's questions (question/getquest): groups of problems, each a list of entries
 * that open a web page.
 */
public class QuestionBean {

    /**
     * Starts empty, so a reply without problems gives an empty list instead of null.
     */
    private List<ProblemsBean> problems = new ArrayList<ProblemsBean>();

    public List<ProblemsBean> getProblems() {
        return problems;
    }

    public static class ProblemsBean {
        private String title;
        private List<ListBean> list = new ArrayList<ListBean>();

        public String getTitle() {
            return title;
        }

        public List<ListBean> getList() {
            return list;
        }

        /**
         * Serializable, so a single entry can be passed on by itself, for example in an Intent
         * extra.
         */
        public static class ListBean implements Serializable {
            private static final long serialVersionUID = 1L;
            private String title;
            private String url;

            public String getTitle() {
                return title;
            }

            public String getUrl() {
                return url;
            }
        }
    }
}
