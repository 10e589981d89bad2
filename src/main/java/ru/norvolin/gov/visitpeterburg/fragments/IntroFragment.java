/*
 * Displays one intro page, made of an image, a header and a text, taken from an Intro list at a
 * given index. The list and the index travel in the arguments bundle, so a page that the system
 * rebuilds finds them again.
 */
package ru.norvolin.gov.visitpeterburg.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.types.Intro;
import ru.norvolin.gov.visitpeterburg.utils.ApiEndpoints;

public class IntroFragment extends Fragment {

    int position;
    public ArrayList<Intro> intros;

    public static IntroFragment newInstance(ArrayList<Intro> intros, int position) {
        IntroFragment fragmentFirst = new IntroFragment();
        Bundle args = new Bundle();
        args.putSerializable("intros", intros);
        args.putInt("position", position);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.intro_item, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ImageView imageView = (ImageView) getView().findViewById(R.id.intro_img);
        position = getArguments().getInt("position");
        intros = (ArrayList<Intro>) getArguments().getSerializable("intros");
        // The image path is appended to ApiEndpoints.baseUrl and passed with the view to
        // ImageLoader.getInstance().displayImage. position must be a valid index into intros, since all three lookups
        // use it.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(ApiEndpoints.baseUrl + intros.get(position).image, imageView);
        ((TextView) getView().findViewById(R.id.intro_header)).setText(intros.get(position).header);
        ((TextView) getView().findViewById(R.id.intro_text)).setText(intros.get(position).text);

    }

}
