/*
 * A fragment that lists five share targets, with titles and icons taken from parallel arrays by
 * position. onItemClick maps the tapped position to a send intent carrying the same promotional
 * text. Positions 0 and 3 aim at one app package and show a toast when it is absent. Position 1
 * looks for a matching activity and falls back to the plain intent. Position 2 searches for a mail
 * app, and position 4 opens the system chooser.
 */
package com.alvero.bike.Activity;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alvero.bike.Other.CustomList2;
import com.alvero.bike.R;

import java.util.List;

public class Share extends Fragment implements AdapterView.OnItemClickListener {


    /**
     * Order matters: onItemClick branches on the list position, and imageId must line up entry by
     * entry with these titles.
     */
    String[] title = new String[]{"Whatapp","Facebook","Gmail","twitter","Other"};

    Integer[] imageId = {
            R.drawable.whatapp,
            R.drawable.facebookok,
            R.drawable.gmail,
            R.drawable.twitter,
            R.drawable.shareicon
    };

    ListView sharelv;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.share,container,false);
        CustomList2 customList2 = new CustomList2(getActivity(),title,imageId);

        sharelv = (ListView)v.findViewById(R.id.shareview);
        sharelv.setAdapter(customList2);
        // The fragment itself handles row taps through onItemClick.
        sharelv.setOnItemClickListener(Share.this);
        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if(i == 0){

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            // Pinning the package makes startActivity throw ActivityNotFoundException when that
            // app is not installed; the catch below turns this into a toast.
            intent.setPackage("com.whatsapp");
            intent.putExtra(Intent.EXTRA_TEXT, "Check out Bike Point App for your SmartPhone. Download Today it from "+"https://play.google.com/store/apps/details?id=com.alvero.bike&hl=en");

            // Show a message when WhatsApp is not installed
            try {
                getActivity().startActivity(intent);
            }
            catch (ActivityNotFoundException e)
            {
                Toast.makeText(getActivity(), "Whatsapp have not been installed.", Toast.LENGTH_LONG).show();
            }
            }else if(i==1){
                Intent intent = new Intent(Intent.ACTION_SEND);
                String msg=  "Check out Bike Point App for your SmartPhone. Download Today it from "+"https://play.google.com/store/apps/details?id=com.alvero.bike&hl=en";

                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, msg);

                boolean facebookAppFound = false;
                // Lists every activity that accepts a text/plain send. The first one whose package
                // starts with the prefix is pinned, and the loop then stops.
                List<ResolveInfo> matches = getActivity().getPackageManager().queryIntentActivities(intent, 0);
                for (ResolveInfo info : matches) {
                    if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
                        intent.setPackage(info.activityInfo.packageName);
                        facebookAppFound = true;
                        break;

                }

            }
            if (facebookAppFound) {
                startActivity(intent);

            }
            else{

                Toast.makeText(getActivity(), "Facebook Not Install On this Device", Toast.LENGTH_LONG).show();
                // With no package pinned, the system resolves the intent, so sharing still goes
                // ahead after the toast.
                startActivity(intent);
            }
            }
            else if(i==2){

                final Intent gmailIntent = new Intent(android.content.Intent.ACTION_SEND);

                final PackageManager pm = getActivity().getPackageManager();
                final Intent intent2 = new Intent(Intent.ACTION_SEND);
                // The wildcard type widens the query to every send handler before filtering by
                // package name.
                intent2.setType("*/*");
                final List<ResolveInfo> matches = pm.queryIntentActivities(intent2, 0);

                for (int j=0; j<matches.size(); j++) {
                    final ResolveInfo info = matches.get(j);
                    // If no match is found the intent has its action but no component or data type,
                    // and is still started.
                    if (info.activityInfo.packageName.contains("android.gm")) {
                        // The loop does not break, so if several packages match, the last one's
                        // component wins.
                        gmailIntent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                        gmailIntent.setAction(Intent.ACTION_SEND);
                        gmailIntent.putExtra(Intent.EXTRA_EMAIL, new String[0]);
                        gmailIntent.setType("message/rfc822");
                        gmailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                                "Check out Bike Point App for your SmartPhone. Download Today it from "+"https://play.google.com/store/apps/details?id=com.alvero.bike&hl=en");
                        gmailIntent.putExtra(Intent.EXTRA_SUBJECT, "Bike Point");
                        gmailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("uri://your/uri/string"));
                    }

                }
                startActivity(gmailIntent);

            }else if (i==3){
                PackageManager pm = getActivity().getPackageManager();
                try {

                    // getPackageInfo throws when the package is missing, which skips straight to
                    // the catch; catching Exception also covers a failed start of the pinned
                    // composer activity.
                    pm.getPackageInfo("com.twitter.android", 0);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setClassName("com.twitter.android","com.twitter.android.composer.ComposerActivity");
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, "Check out Bike Point App for your SmartPhone. Download Today it from "+"https://play.google.com/store/apps/details?id=com.alvero.bike&hl=en");
                    startActivity(intent);



                } catch (Exception e) {
                    Toast.makeText( getActivity(), "Twitter is not installed on this device", Toast.LENGTH_LONG).show();
                }

            }


            else if(i==4){

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_TEXT,"Check out Bike Point App for your SmartPhone. Download Today it from "+"https://play.google.com/store/apps/details?id=com.alvero.bike&hl=en");
                sharingIntent.setType("text/plain");
                // createChooser always shows the picker, even when one app is set as the default
                // for this action.
                startActivity(Intent.createChooser(sharingIntent,"Share with"));


            }
        }
    }
