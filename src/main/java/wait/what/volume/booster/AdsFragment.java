/*
 * Shows a list of promoted apps taken from the host's ad manager, with repeated entries dropped,
 * in a ListView backed by AppsAdapter. The host must implement OnAdsActionListener, which is
 * checked when the fragment attaches. It must also be a MainActivity, because getMainActivity
 * casts to it while the view is built. After the list is filled, the fragment makes the activity's
 * toolbar its action bar, shows the up arrow and hands the two title strings to the host through
 * showTitle.
 */
package wait.what.volume.booster;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ads.promo.AppInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class AdsFragment extends androidx.fragment.app.Fragment
{
    /**
     * Host activity cast in onAttach; it receives the titles once the view exists.
     */
    private OnAdsActionListener listener;
    
    public interface OnAdsActionListener
    {
        public void showTitle(String title, String subTitle);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            listener = (OnAdsActionListener) activity;
        } catch (ClassCastException e)
        {
            // Rethrows with the host's toString so the crash names the activity that lacks the
            // interface.
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        try
        {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        } catch(Exception e)
        {
        	// The host may not have an action bar yet.
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
    {
        View fragmentMain = inflater.inflate(R.layout.fragment_ads, container, false);
        // Load apps.
        ArrayList<AppInfo> adsArray = getMainActivity().getAdManager().getAllApps();
        // Duplicates are judged by AppInfo's equals and hashCode, as HashSet uses them.
        Set<AppInfo> uniques = new HashSet<AppInfo>();
        for (int i=0; i < adsArray.size(); i++)
        {
        	AppInfo obj = adsArray.get(i);
        	if (uniques.contains(obj))
        	{
        		adsArray.remove(i);
        		// Removing an item shifts the later ones down one slot, so i steps back to recheck
        		// the slot. For [A, B, A, C], the second A at index 2 is removed, i goes back to
        		// 1, and the next pass reads C at index 2.
        		i--;
        		continue;
        	}
        	uniques.add(obj);
        }
        // AppsAdapter indexes AppInfo objects by row position, so the deduplicated list is copied
        // into an array of the same length.
        AppInfo[] arrayOfApps = new AppInfo[adsArray.size()];
        for (int i=0; i < arrayOfApps.length; i++)
        {
        	arrayOfApps[i] = adsArray.get(i);
        }
        AppsAdapter ads = new AppsAdapter(getActivity(), arrayOfApps);
        ListView appsListView = (ListView) fragmentMain.findViewById(R.id.appsListView);
        appsListView.setAdapter(ads);
        // The toolbar belongs to the activity layout, not this fragment's view, so it is looked up
        // on the activity.
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (listener != null)
        	listener.showTitle(getResources().getString(R.string.moreApp), getResources().getString(R.string.custFont1));
        return fragmentMain;
    }

    public MainActivity getMainActivity()
    {
        return (MainActivity) getActivity();
    }

    @Override
    public void onActivityCreated(Bundle state)
    {
        super.onActivityCreated(state);
    }
}
