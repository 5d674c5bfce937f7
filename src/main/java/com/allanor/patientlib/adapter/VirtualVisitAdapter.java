/*
 * Shows a list of virtual visits as rows with the visit date, start and end time, physician text,
 * physician initials and a call icon. Each bind splits the stored "<date>T<time>" strings with
 * StringTokenizer and formats the parts through DateFormate. The call icon appears only when
 * telemedicine is allowed, the visit date matches today, tomorrow or yesterday, and the status ID
 * is not "4". Tapping a row moves the highlight through selected_position, and tapping the icon
 * reports the row's position to the hosting context through ClickedIndex.
 */
package com.allanor.patientlib.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allanor.patientlib.R;
import com.allanor.patientlib.interfacecommunicator.ClickedIndex;
import com.allanor.patientlib.model.VirtualVisit;
import com.allanor.patientlib.utils.DateFormate;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.StringTokenizer;

public class VirtualVisitAdapter extends RecyclerView.Adapter<VirtualVisitAdapter.MyViewHolder> {
    Context context;
     /**
      * Picks the physician text: "name at office" when true, the bare name otherwise.
      */
     Boolean IsPortrait;
    VirtualVisit virtualVisit;

    /**
     * Index of the highlighted row; it starts at a value that no bound position equals unless the
     * list grows that large, so at first no row is highlighted.
     */
    int selected_position = 999999999;
    String AppId_videoCall = "";
    ClickedIndex mClickedIndex ;
    public ArrayList<VirtualVisit> mListFile;

    public VirtualVisitAdapter(ArrayList<VirtualVisit> mListFile, Context context,Boolean IsPortrait) {
        this.mListFile = mListFile;
        this.context = context;
        this.IsPortrait=IsPortrait;
        // The context passed in must implement ClickedIndex, or this cast throws
        // ClassCastException when the adapter is built.
        mClickedIndex = (ClickedIndex) context;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.virtualvisit_list, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        String str_startTime = mListFile.get(position).getAppStartTime();
        String str_endtime = mListFile.get(position).getAppEndTime();

        // Times are expected as "<date>T<time>". Both parts must be present, or nextToken()
        // throws. An empty string clears the text a recycled holder kept from another visit.
        if (str_startTime.length() != 0) {
            StringTokenizer st_startTime = new StringTokenizer(str_startTime, "T");
            String date = st_startTime.nextToken();
            String time = st_startTime.nextToken();


            // Default delimiters are whitespace, so only the first whitespace-separated token of
            // the date part is formatted.
            StringTokenizer st_date = new StringTokenizer(date);
            String md = st_date.nextToken();
            holder.mVisitDate.setText("" + DateFormate.AppStartDate(md));

            // Keeps only what comes before the first "-", so a time such as 10:30:00-05:00 becomes
            // 10:30:00.
            StringTokenizer stTime = new StringTokenizer(time, "-");
            String sttime = stTime.nextToken();

            holder.mStartTime.setText("" + DateFormate.AppStartTime(sttime));


        } else {
            holder.mVisitDate.setText("");
            holder.mStartTime.setText("");
        }

        // Same "<date>T<time>" precondition as the start time; the date part of the end time is
        // read but not shown.
        if (str_endtime.length() != 0) {
            StringTokenizer st_endTime = new StringTokenizer(str_endtime, "T");
            String date = st_endTime.nextToken();
            String time = st_endTime.nextToken();

            StringTokenizer stTime = new StringTokenizer(time, "-");
            String sttime = stTime.nextToken();
            holder.mEndtime.setText("" + DateFormate.AppStartTime(sttime));


        } else {
            holder.mEndtime.setText("");
        }
        String PhysicianName = mListFile.get(position).getPhysician();



        if (IsPortrait) {//portrait
            holder.mPhysician.setText(PhysicianName + " at " + mListFile.get(position).getOffName());
        } else {
            holder.mPhysician.setText("" + mListFile.get(position).getPhysician());
        }


        // Spaces are removed first, so "Ab, Cd" becomes "Ab,Cd" and the initials come out as "AC".
        // The name needs non-empty text on both sides of a comma, or nextToken() or charAt(0)
        // throws.
        String str = PhysicianName.replace(" ", "");

        // initials from "Last,First"
        StringTokenizer st = new StringTokenizer(str, ",");
        String LastName = st.nextToken();
        String FirstName = st.nextToken();

        LastName = "" + LastName.charAt(0);
        FirstName = "" + FirstName.charAt(0);

        String result = (LastName + FirstName).toUpperCase();
        holder.mInitials.setText("" + result);


        final String allowTeleMedicine = mListFile.get(position).getAllowTeleMedicine();


        // Any value other than "true", in any letter case, hides the call icon.
        if (allowTeleMedicine.toLowerCase().equals("true")) {

            try {

                // Today's date passes through AppStartDate just as the visit date did, so the two
                // strings below can be compared as text.
                String date = DateFormate.ParseDate(Calendar.getInstance().getTime().toString());

                date = DateFormate.AppStartDate(date);

                // Reads the date text set earlier in this bind, so this check has to stay after
                // the start-time block.
                String str_Date = holder.mVisitDate.getText().toString();

                Log.i("System out", "sdsdes :" + date + " () " + str_Date);

                if (date.equalsIgnoreCase(str_Date) || str_Date.equalsIgnoreCase(DateFormate.GetTomorrowDate()) || str_Date.equalsIgnoreCase(DateFormate.GetYesterdayDate())) {

                    Log.i("System out", "statusdsd :" + mListFile.get(position).getAppStatusID());
                    // Status "4" hides the icon even inside the three-day window.
                    if (mListFile.get(position).getAppStatusID().equalsIgnoreCase("4")) {
                        holder.img_calling.setVisibility(View.INVISIBLE);
                    } else {
                        holder.img_calling.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.img_calling.setVisibility(View.INVISIBLE);


                }

            } catch (ParseException e) {
                e.printStackTrace();
                // If today's date cannot be parsed, the icon stays hidden.
                holder.img_calling.setVisibility(View.INVISIBLE);
            }

        }else{
            holder.img_calling.setVisibility(View.INVISIBLE);

        }

        // Recoloured on every bind because holders are recycled and would otherwise keep an
        // earlier row's colour.
        if (selected_position == position) {
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.selected));


        } else {

            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.unselected));

        }

        holder.img_calling.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured when this row was bound.
                mClickedIndex.clickedIndex(position);
            }
        });
  holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
          // Redraws the old row as unselected, then the new one as selected. Example: with row 2
          // selected, tapping row 5 rebinds row 2 with the unselected colour and row 5 with the
          // selected one.
          notifyItemChanged(selected_position);
          selected_position = position;
          notifyItemChanged(selected_position);
      }
  });

    }

    @Override
    public int getItemCount() {
        return mListFile.size();
    }



    /**
     * Lets the caller move the highlight the same way a row tap does.
     */
    public void setPosition(int position) {
        notifyItemChanged(selected_position);
        selected_position = position;
        notifyItemChanged(selected_position);
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView mEndtime;
        TextView mPhysician;
        TextView mVisitDate;
        TextView mStartTime;
        ImageView img_calling;

        TextView mInitials;


        public MyViewHolder(View view) {
            super(view);

            mVisitDate = view.findViewById(R.id.mVisitDate);
            mStartTime = view.findViewById(R.id.mStartTime);
            mEndtime= view.findViewById(R.id.mEndtime);
            mPhysician= view.findViewById(R.id.mPhysician);
            // The initials text sits in the view with id textView15.
            mInitials = view.findViewById(R.id.textView15);
            img_calling = view.findViewById(R.id.img_calling);



        }
    }
}
