/*
 * Shows payee names in a RecyclerView: each row inflates R.layout.row_datalist as a bare TextView,
 * and onBindViewHolder writes the PartyName of the list item at that position into it.
 */
package zenvarex.payeeregistration.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import zenvarex.payeeregistration.Object.DetalistObj;
import zenvarex.payeeregistration.R;
import zenvarex.payeeregistration.ResistrationList;

// The payee list: one row a payee, showing its name.
public class Datalistadapter extends RecyclerView.Adapter<Datalistadapter.ViewHolder> {
    Context context;
    ArrayList<DetalistObj> DetailObject;

    public Datalistadapter(Context context, ArrayList<DetalistObj> DetailObject, ResistrationList resistrationList) {
        this.context = context;
        // The caller's list is kept by reference, not copied, so getItemCount and binding follow
        // later changes to it once the adapter is notified.
        this.DetailObject = DetailObject;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row layout's root must itself be a TextView, or this cast throws.
        return new ViewHolder((TextView) LayoutInflater.from(context).inflate(R.layout.row_datalist, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.textView.setText(DetailObject.get(position).getPartyName());
    }

    @Override
    public int getItemCount() {
        return DetailObject.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        ViewHolder(TextView textView) {
            super(textView);
            this.textView = textView;
        }
    }
}
