/*
 * Shows a menu of six cards. Tapping a card starts Activity_Show_Ziarat with an int "Type" extra
 * from 1 to 6 matching that card, and the toolbar icon opens the drawer held by MainActivity. One
 * shared onClick handler serves all six cards by branching on the tapped view's id.
 */
package ir.quarafen.hoseinie.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import ir.quarafen.hoseinie.MainActivity;
import ir.quarafen.hoseinie.R;
import ir.quarafen.hoseinie.Ziarat.Activity_Show_Ziarat;

/**
 * Implements View.OnClickListener itself, so onCreateView can pass this to each card instead of
 * creating six listeners.
 */
public class ZiaratMenuFragment extends Fragment implements View.OnClickListener {

    View type1Cards;
    View type2Cards;
    View type3Cards;
    View type4Cards;
    View type5Cards;
    View type6Cards;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_ziarat_menu, container, false);
        type1Cards = view.findViewById(R.id.ck1);
        type2Cards = view.findViewById(R.id.ck2);
        type3Cards = view.findViewById(R.id.ck3);
        type4Cards = view.findViewById(R.id.ck4);
        type5Cards = view.findViewById(R.id.ck5);
        type6Cards = view.findViewById(R.id.ck6);
        ImageView menuButton = view.findViewById(R.id.Toolbar_Icon);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.drawerLayout.openDrawer(Gravity.START);
            }
        });
        // Each card uses this fragment's onClick, which tells the cards apart by view id.
        type1Cards.setOnClickListener(this);
        type2Cards.setOnClickListener(this);
        type3Cards.setOnClickListener(this);
        type4Cards.setOnClickListener(this);
        type5Cards.setOnClickListener(this);
        type6Cards.setOnClickListener(this);

        Animation animation = AnimationUtils.loadAnimation(getActivity(),R.anim.tt);


        return view;
    }

    @Override
    public void onClick(View v) {
        // The 0 default is never sent. Each case overwrites it before putExtra, and an id outside
        // the six cases starts the activity with no "Type" extra at all.
        int ziaratType = 0;
        Intent ziarat_Activity = new Intent(getActivity(), Activity_Show_Ziarat.class);
        int id = v.getId();
        switch (id) {
            // For example, a tap on ck3 sets ziaratType to 3 and puts 3 under "Type".
            case R.id.ck1:
                ziaratType = 1;
                ziarat_Activity.putExtra("Type", ziaratType);
                break;
            case R.id.ck2:
                ziaratType = 2;
                ziarat_Activity.putExtra("Type", ziaratType);
                break;
            case R.id.ck3:
                ziaratType = 3;
                ziarat_Activity.putExtra("Type", ziaratType);
                break;
            case R.id.ck4:
                ziaratType = 4;
                ziarat_Activity.putExtra("Type", ziaratType);
                break;
            case R.id.ck5:
                ziaratType = 5;
                ziarat_Activity.putExtra("Type", ziaratType);
                break;
            case R.id.ck6:
                ziaratType = 6;
                ziarat_Activity.putExtra("Type", ziaratType);
                break;

        }
        // Started through the host activity, so the fragment must be attached or getActivity()
        // returns null.
        getActivity().startActivity(ziarat_Activity);


    }
}
