/*
 * Shows a price range dialog with minimum and maximum fields and search and cancel buttons. On
 * search, each field is read as an int, with an empty field falling back to an open bound. A valid
 * range is passed to the hosting OrdersActivity through setPriceFilter. Both buttons close the
 * dialog, whether or not a filter was applied.
 */
package com.android.reptime.DialogFragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.reptime.OrdersActivity;
import com.android.reptime.R;

public class PriceSearchFilterDialogue extends DialogFragment {

    public static final int SECTION_NUMBER = 205;
    TextView MinPriceText, MaxPriceText;

    int min = 0, max = 10000;
    int minimumPrice, maximumPrice;

   @Override
   public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
   }

   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState) {
       return super.onCreateDialog(savedInstanceState);
   }

   @Nullable
   @Override
   public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
       View priceView = inflater.inflate(R.layout.fragment_price_search, container, false);
       Button searchButton, cancelButton;
       searchButton = (Button) priceView.findViewById(R.id.search_button);
       cancelButton = (Button) priceView.findViewById(R.id.cancel_button);
       MinPriceText = (TextView) priceView.findViewById(R.id.min_price);
       MaxPriceText = (TextView) priceView.findViewById(R.id.max_price);


       searchButton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // The filter is applied only when the host is an OrdersActivity; any other host
               // just sees the dialog close.
               if (getActivity() instanceof OrdersActivity) {
                   try {
                       // An empty minimum means no lower bound, so 0 is used; with both fields
                       // empty the range becomes 0 to 10000.
                       if(MinPriceText.getText().toString().isEmpty()){
                           minimumPrice = 0;
                       }else{
                           minimumPrice = Integer.parseInt(MinPriceText.getText().toString());
                       }

                       if(MaxPriceText.getText().toString().isEmpty()){
                           maximumPrice = 10000;
                       }else{
                           maximumPrice = Integer.parseInt(MaxPriceText.getText().toString());
                       }

                       // Equal bounds pass, so 250 and 250 filter to exactly that price; a minimum
                       // of 500 with a maximum of 100 sets no filter.
                       if(minimumPrice<=maximumPrice)
                           ((OrdersActivity) getActivity()).setPriceFilter(minimumPrice,maximumPrice);
                   } catch (NumberFormatException e) {
                       // A price that is not an int is dropped like an inverted range.
                   }
               }
               // Dismissal runs on every path, including an inverted range or unparsable text, so
               // a rejected entry gives no feedback beyond closing.
               dismiss();
           }
       });

       cancelButton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
                  dismiss();
           }
       });

       return  priceView;
   }

    public void setMinMax(int min, int max){
       this.min = min;
       this.max = max;
   }

}
