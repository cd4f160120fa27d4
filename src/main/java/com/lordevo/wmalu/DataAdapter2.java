/*
 * Binds two string lists to rows inflated from row_data2, putting the string at each position of
 * the first list in one TextView and the string at the same position of the second list in the
 * other.
 */
package com.lordevo.wmalu;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class DataAdapter2 extends RecyclerView.Adapter<DataAdapter2.MyViewHolder> {


 
  /**
   * The row count comes from this list alone. The constructor stores the caller's list reference
   * here, replacing this empty default.
   */
  private ArrayList<String> headers = new ArrayList<>();
    private ArrayList<String> val = new ArrayList<>();
    private int lastPosition = -1;
  private Activity mActivity;
  
  public class MyViewHolder extends RecyclerView.ViewHolder {
      private TextView headerText,detailText;
      private  ImageView icon;

      public MyViewHolder(View view) {
          super(view);
          headerText = view.findViewById(R.id.h);
          detailText=view.findViewById(R.id.d);
      }
  }
  
  
    public DataAdapter2(MainActivity activity,ArrayList<String> headerList, ArrayList<String> valueList) {
    	mActivity=activity;
        headers = headerList;
        val=valueList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_data2, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
  public void onBindViewHolder(MyViewHolder holder, int position) {
    // Both lists are read at the same position, so val needs at least as many entries as headers
    // for every row to bind.
    holder.headerText.setText(headers.get(position));
    holder.detailText.setText(val.get(position));
  }
  
  //get number of elements in the data set
  @Override
  public int getItemCount() {
    return headers.size();
  }



 
}
