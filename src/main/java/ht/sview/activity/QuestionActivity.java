/*
 * Shows a list of question titles handed over by the launching intent and opens the tapped
 * question's URL in WebViewActivity. onCreate first copies the serialized list into the questions
 * field and then builds the RecyclerView, whose adapter holds that same list, so the data has to
 * be loaded before the adapter is created. The title bar's back icon finishes the activity.
 */
package ht.sview.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ht.sview.R;
import ht.sview.bean.QuestionBean;

import java.util.ArrayList;
import java.util.List;

public class QuestionActivity extends AppCompatActivity {
    /**
     * Filled by loadQuestions during onCreate and passed by reference to QuestionAdapter, so
     * whatever this list holds is what the rows display.
     */
    private List<QuestionBean.ProblemsBean.ListBean> questions = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);
        cn.ui.statusbar.util.StatusBarHelper.setColor(this, ContextCompat.getColor(QuestionActivity.this, R.color.theme_color));
        loadQuestions();
        setupRecyclerView();
        ImageView back = (ImageView) this.findViewById(R.id.returnicon);
        TextView title= (TextView) this.findViewById(R.id.svbase_textView_title);
        title.setText(this.getString(R.string.hot_quastion));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loadQuestions() {
        questions.clear();

        // The launching intent must carry a serializable List under the "list" key; the cast is
        // unchecked, and a missing extra makes list null, which addAll rejects with a
        // NullPointerException.
        List<QuestionBean.ProblemsBean.ListBean> list = (List<QuestionBean.ProblemsBean.ListBean>) this.getIntent().getSerializableExtra("list");
        questions.addAll(list);
    }

    private void setupRecyclerView() {

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        // A vertical linear layout puts one question per row.
        LinearLayoutManager _layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(_layoutManager);
        _layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // The adapter keeps the questions list itself rather than a copy.
        QuestionAdapter adapter = new QuestionAdapter(questions);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(QuestionActivity.this, LinearLayoutManager.HORIZONTAL));
    }

    /**
     * Binds each ListBean to a row showing its title; tapping the row starts WebViewActivity with
     * the item's URL under the "weburl" extra.
     */
    public class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.QuestionViewHolder> {
        private List<QuestionBean.ProblemsBean.ListBean> items;

        public QuestionAdapter(List<QuestionBean.ProblemsBean.ListBean> comment) {
            items = comment;
        }

        @Override
        public QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_question, parent, false);
            return new QuestionViewHolder(v);
        }

        @Override
        public void onBindViewHolder(QuestionViewHolder holder, final int position) {
            holder.titleView.setText(items.get(position).getTitle());
            // The click listener is rebuilt on every bind and captures the position it was bound
            // at; since the list does not change after onCreate, that position still names the
            // same item when the row is tapped.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String weburl = (items.get(position).getUrl());
                    Intent intent = new Intent(QuestionActivity.this, WebViewActivity.class);
                    intent.putExtra("weburl", weburl);
                    startActivity(intent);
                }
            });

        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Caches the title TextView found in item_question so binding does not search the row's
         * view tree again.
         */
        public class QuestionViewHolder extends RecyclerView.ViewHolder {
            public final TextView titleView;

            public QuestionViewHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.title);
            }
        }
    }
}
