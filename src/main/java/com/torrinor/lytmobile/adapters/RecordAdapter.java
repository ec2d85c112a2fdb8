/*
 * Backs an expandable list of camera recordings: each group row shows one recording's camera name
 * and its start and end times, and its child row is a player with a seek bar, a frame view and a
 * save-frame action. Groups are sorted by start time once in the constructor, and setInflater has
 * to be called before any row is built. Expanding a group through its arrow stops playback,
 * collapses the other groups and starts a GetImageThread, which loads the recording's frames from
 * the storage manager into a static map keyed by frame index. PlayThread reads that map from the
 * seek bar's position, sleeps for the gap between consecutive frame ids, and posts each frame and
 * the elapsed time to the UI thread. ThreadHandler shows a waiting image while a frame has not
 * arrived yet, and static flags on both threads stop them cooperatively.
 */
package com.torrinor.lytmobile.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.compat.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torrinor.lytmobile.R;
import com.torrinor.lytmobile.connection.LYTApplicationContext;
import com.valnofen.lyt.objects.entities.ImageObj;
import com.valnofen.lyt.objects.entities.LYT_EntitySuperObj;
import com.valnofen.lyt.objects.entities.ParentItem;
import com.valnofen.lyt.storageImage.RecordingObj;
import com.valnofen.lyt.utilities.ConstantValueLYT;

import it.torrinor.hardware.AlytHardware;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

public class RecordAdapter extends BaseExpandableListAdapter {

    private LayoutInflater inflater;
    Context context;
    private Activity activity;
    private ArrayList<ParentItem> list;
    private int anno, mese, giorno;
    public HashMap<String, Bitmap> maps = new HashMap<String, Bitmap>();
    public onCursorClickListener mListener;
    Bitmap bp = null;
    public static ArrayList<ImageObj> immagini = new ArrayList<ImageObj>();
    public static final String WAIT_IMAGE = "wait_image";
    private RecordingObj rec;
    private GroupHolder groupholder;
    private ChildHodler childholder;
    private ProgressDialog dialog;
    private Bitmap firstImage;
    ArrayList<LYT_EntitySuperObj> deviceItems;
    float scaleWidth, scaleHeight;
    public GetImageThread thread; // thread che va a ciclare sul db e prelevare
    // le immagini
    public PlayThread playThread;

    public RecordAdapter(ArrayList<ParentItem> list, HashMap<String, Bitmap> maps,
            int giorno, int mese, int anno, ArrayList<LYT_EntitySuperObj> deviceItemsList) {
        this.list = list;
        // Orders groups by the start hour and then the start minute of each group's first
        // recording, so 9:30 sorts before 10:05, and two recordings starting in the same minute
        // compare equal whatever their seconds. Collections.sort reorders the list passed in, so
        // the caller's list changes too, and every group must hold at least one recording or
        // get(0) throws.
        Collections.sort(this.list, new Comparator<ParentItem>() {

            @Override
            public int compare(ParentItem lhs, ParentItem rhs) {
                if (lhs.getParentdat().get(0).getOraInizio() < rhs
                        .getParentdat().get(0).getOraInizio()) {
                    return -1;
                } else if (lhs.getParentdat().get(0)
                        .getOraInizio() == rhs
                        .getParentdat().get(0).getOraInizio()) {

                    if (lhs.getParentdat().get(0)
                            .getMinutoInizio() < rhs
                            .getParentdat().get(0).getMinutoInizio()) {
                        return -1;
                    } else if (lhs.getParentdat().get(0)
                            .getMinutoInizio() == rhs
                            .getParentdat().get(0).getMinutoInizio()) {
                        return 0;
                    }
                    else if (lhs.getParentdat().get(0)
                            .getMinutoInizio() > rhs
                            .getParentdat().get(0).getMinutoInizio()) {
                        return 1;
                    }
                } else if (lhs.getParentdat().get(0)
                        .getOraInizio() > rhs.getParentdat()
                        .get(0).getOraInizio()) {
                    return 1;
                }
                return 0;
            }
        });


        this.anno = anno;
        this.mese = mese;
        this.giorno = giorno;
        this.maps = maps;
        this.deviceItems = deviceItemsList;

    }

    /**
     * Must run before the list asks for any row: getGroupView inflates through activity and loads
     * drawables from context, and getChildView calls mListener.
     */
    public void setInflater(LayoutInflater inflater, Activity activity, Context context, onCursorClickListener listener) {
        this.inflater = inflater;
        this.activity = activity;
        this.context = context;
        this.mListener = listener;

    }


    @Override
    public ParentItem.ChildItem getChild(int groupPosition,
            int childPosition) {
        return list.get(groupPosition)
                .getChildItemList().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids and group ids are plain positions within the sorted list.
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return list.get(groupPosition).getChildItemList().size();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {

        View theConvertView = convertView;
        final ParentItem.ChildItem c = getChild(groupPosition, childPosition);

        // The host's dialog is shown for the whole bind and dismissed at its end, so each bind
        // that completes triggers one show and one dismiss.
        mListener.onDialogShow();
        final ArrayList<RecordingObj> r = c.getReg();
        // Only the first recording in the child's list drives the player.
        final RecordingObj rec = r.get(0);
        // A recycled row already carries its ChildHodler in its tag, so views are looked up only
        // when a row is first inflated.
        if (theConvertView == null) {
            theConvertView = activity.getLayoutInflater().inflate(
                    R.layout.lyt_play_layout, null);
            theConvertView.setBackgroundResource(R.drawable.odd_transl_white_shape);
            childholder = new ChildHodler();
            childholder.saveRecord = (LinearLayout) theConvertView
                    .findViewById(R.id.linearSaveVideo);
            childholder.saveImage = (LinearLayout) theConvertView
                    .findViewById(R.id.linearSaveImage);
            childholder.shareContent = (LinearLayout) theConvertView
                    .findViewById(R.id.linearShareContent);
            childholder.playbutton = (Button) theConvertView
                    .findViewById(R.id.playbutton);
            childholder.seekbar = (SeekBar) theConvertView
                    .findViewById(R.id.playseekbar);
            childholder.imageview = (ImageView) theConvertView
                    .findViewById(R.id.playimage);
            childholder.time = (TextView) theConvertView
                    .findViewById(R.id.recordTime);

            theConvertView.setTag(childholder);
        } else {
            childholder = (ChildHodler) theConvertView.getTag();

        }

        // The handler is built on the thread that calls getChildView, the UI thread during list
        // binding, so WAIT_IMAGE messages from PlayThread are handled where the ImageView may be
        // touched.
        final ThreadHandler th = new ThreadHandler(context, childholder.imageview);

        childholder.imageview.setImageBitmap(firstImage);

        childholder.time.setText("00:00:00");

        childholder.playbutton.setText("Play");

        // Frames are indexed from zero, so a recording whose getNumero() is 120 gives a seek range
        // of 0 to 119, and PlayThread stops when progress reaches that maximum.
        childholder.seekbar.setMax((int) rec.getNumero() - 1);

        childholder.seekbar.setProgress(0);

        childholder.saveRecord.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        // The click handlers below read the childholder field when they fire, not when they are
        // attached, so they act on the child row bound most recently.
        childholder.saveImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Saves the frame under the seek bar's current position; the map holds only frames
                // GetImageThread has already loaded, so an unloaded position yields null and the
                // failure toast.
                ImageObj img = GetImageThread.immagini.get(childholder.seekbar.getProgress());

                File dir = new File(Environment.getExternalStorageDirectory()
                        .toString() + "/alyt/images");

                if (!dir.exists()) {
                    dir.mkdirs();
                }
                if (img != null) {
                    // The file is named after the frame id and receives the stored bytes
                    // unchanged, with no decoding or rotation.
                    File image = new File(dir, img.getId() + ".jpg");
                    try {
                        image.createNewFile();
                    } catch (IOException e1) {
                       
                    }

                    try {

                        FileOutputStream outStream = new FileOutputStream(
                                image);
                        byte[] byteimg = img.getData();
                        outStream.write(byteimg);

                        outStream.close();

                        Toast.makeText(
                                RecordAdapter.this.context,
                                "Salvata in "
                                        + Environment
                                        .getExternalStorageDirectory()
                                        .toString()+"/alyt/images",
                                        Toast.LENGTH_SHORT).show();
                    } catch (FileNotFoundException e) {
                      
                    } catch (IOException e) {
                      
                    }
                } else {
                    Toast.makeText(
                            RecordAdapter.this.context,
                            RecordAdapter.this.context.getResources().getString(
                                    R.string.failed), Toast.LENGTH_SHORT).show();
                }

            }

        });

        childholder.shareContent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        childholder.playbutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The first press creates and starts a player from the current seek position.
                if (playThread == null) {
                    childholder.playbutton.setText("Stop");
                    playThread = PlayThread.getInstance(childholder.seekbar,
                            rec, childholder.imageview, activity, RecordAdapter.this.context, th, childholder.time);
                    PlayThread.setRunnable(true);
                    playThread.start();
                } else {

                    // A Thread cannot be started twice, so once the previous player has ended,
                    // getInstance is asked for a player again before start.
                    if (!playThread.isAlive()) {
                        childholder.playbutton.setText("Stop");
                        PlayThread.setRunnable(false);
                        playThread = PlayThread.getInstance(childholder.seekbar,
                                rec, childholder.imageview, activity, RecordAdapter.this.context, th,
                                childholder.time);
                        PlayThread.setRunnable(true);
                        playThread.start();
                    } else {
                        childholder.playbutton.setText("Play");
                        // Stopping only clears the shared flag; the running player leaves its loop
                        // at the next check, after any sleep already in progress.
                        PlayThread.setRunnable(false);
                    }
                }
            }
        });

        childholder.seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The shared flag is set back to true a few lines below, so the old player is also
                // marked halted; that per-thread field keeps it from resuming next to the new one,
                // which starts from the released position.
                PlayThread.setRunnable(false);
                if (playThread != null) {
                    playThread.halted = true;
                }
                playThread = PlayThread.getInstance(childholder.seekbar,
                        rec, childholder.imageview, activity, RecordAdapter.this.context, th, childholder.time);
                PlayThread.setRunnable(true);
                playThread.start();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Holding the bar pauses playback, so the player stops advancing it while it is
                // being dragged.
                PlayThread.setRunnable(false);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
                if (fromUser) {
                    // Only user changes stop playback; the player's own setProgress calls arrive
                    // with fromUser false.
                    PlayThread.setRunnable(false);
                }
            }
        });
        // groupholder is the holder of the group row bound last, so this hides that row's loading
        // label.
        groupholder.loading.setVisibility(View.INVISIBLE);
        mListener.onDialogDismiss();
        return theConvertView;
    }

    @Override
    public ParentItem getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return list.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded,
            View theConvertView, ViewGroup ParentView) {
        Map<Integer, Boolean> expand = new TreeMap<Integer, Boolean>();
        if (expand.get(groupPosition) == null) {
            expand.put(groupPosition, isExpanded);
        }
        // rec keeps the first recording of the group being bound; the arrow's click handler below
        // reads the group again through groupPosition instead.
        rec = list.get(groupPosition).getParentdat()
                .get(0);

        // A new holder is made on every call and the views are looked up again, even for a
        // recycled row.
        groupholder = new GroupHolder();

        if (theConvertView == null) {
            theConvertView = activity.getLayoutInflater().inflate(
                    R.layout.lyt_record_viewer, null);
        }
        theConvertView.setBackgroundResource(R.drawable.odd_transl_white_shape);

        groupholder.dateTextView = (TextView) theConvertView
                .findViewById(R.id.recordateTexvtView);

        String camname = rec.getCamType() + " - " + rec.getCamID();

        // The default name is type and id; a device whose ID matches the recording's camera id
        // replaces it with its description, and with several matches the last one wins.
        for (LYT_EntitySuperObj e : deviceItems) {
            if (e.getID() == Integer.valueOf(rec.getCamID())) {
                camname = e.getDescription();
            }
        }

        // Minutes below 10 get a leading zero, so 14:05 is shown rather than 14:5; hours, days and
        // seconds are printed as they are.
        groupholder.dateTextView.setText(camname + "\n" +"Start: "
                             + rec.getGiornoInizio() + "/" + rec.getMeseInizio()
                             + "/" + rec.getAnnoInizio() + " "
                             + rec.getOraInizio() + ":"
                             + (rec.getMinutoInizio()<10 ? "0" + rec.getMinutoInizio() : rec.getMinutoInizio()) + ":"
                             + rec.getSecondoinizio() + "\n" +"End: "
                             + rec.getGiornoFine() + "/" + rec.getMeseFine()
                             + "/" + rec.getAnnoFine() + " "   + rec.getOraFine() + ":"
                             + (rec.getMinutoFine()<10 ? "0" + rec.getMinutoFine() : rec.getMinutoFine()) + ":"
                             + rec.getSecondofine());

        groupholder.cursore = (ImageView) theConvertView
                .findViewById(R.id.groupindicator);

        groupholder.loading = (TextView) theConvertView
                .findViewById(R.id.loading_bar);

        theConvertView.setTag(groupholder);

        final ViewGroup pnt = ParentView;

        final int gpos = groupPosition;

        groupholder.cursore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Expanding one group first stops playback and the image loader, then collapses
                // every other group, so one recording at a time is open and loading.
                if (!((ExpandableListView) pnt).isGroupExpanded(gpos)) {
                    PlayThread.setRunnable(false);
                    GetImageThread.setRunner(false);
                    for (int i = 0; i < getGroupCount(); i++) {
                        if (i != gpos) {
                            ((ExpandableListView) pnt).collapseGroup(i);
                        }
                    }
                    ((ExpandableListView) pnt).expandGroup(gpos);

                    // getInstance blocks this click until any earlier loader has ended, then
                    // starts a new one for this group's first recording, which refills the frame
                    // map from index zero.
                    thread = GetImageThread
                            .getInstance(list
                                    .get(groupPosition).getParentdat()
                                    .get(0));

                    groupholder.cursore.setImageDrawable(ContextCompat
                            .getDrawable(context,
                                    R.drawable.groupindicator_top));
                } else {
                    ((ExpandableListView) pnt).collapseGroup(gpos);
                    // Collapsing stops both threads but leaves the frames already loaded in the
                    // map.
                    PlayThread.setRunnable(false);
                    GetImageThread.setRunner(false);
                    groupholder.cursore.setImageDrawable(ContextCompat
                            .getDrawable(context,
                                    R.drawable.groupindicator_down));
                }

            }
        });

        return theConvertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    // viewholder parent
    private static final class GroupHolder {

        TextView dateTextView;
        ImageView cursore;
        ImageView first;
        ImageView second;
        ImageView third;

        TextView loading;

    }

    // holder child
    private static final class ChildHodler {

        LinearLayout saveRecord;
        LinearLayout saveImage;
        LinearLayout shareContent;
        Button playbutton;
        SeekBar seekbar;
        ImageView imageview;
        TextView time;

    }


    /**
     * Callbacks the host supplies through setInflater; they are called at the start and at the end
     * of each child row bind.
     */
    public interface onCursorClickListener {
        public void onDialogShow();

        public void onDialogDismiss();
    }

    public static class PlayThread extends Thread {

        SeekBar seekbar;
        private RecordingObj rec;
        ImageView view;
        long millis = 0;
        private Activity act;
        ImageObj img;
        private ImageObj img2;
        private Context context;
        private Handler handler;
        int progress;
        private static PlayThread instance;
        /**
         * Shared by every PlayThread, so clearing it stops all of them, while halted stops only
         * one.
         */
        private static volatile boolean runnable;
        private volatile boolean halted;
        TextView time;
        private long delay;
        /**
         * Degrees applied, together with a vertical flip, to frames on HUB_4G hardware.
         */
        int CAMERA_ROTATION = 180;


        private PlayThread(SeekBar seekbar, RecordingObj rec, ImageView view, Activity act, Context context, ThreadHandler handler, TextView time) {
            super();
            super.setName("PlayThread");
            this.seekbar = seekbar;
            this.rec = rec;
            this.view = view;
            this.act = act;
            this.context = context;
            this.handler = handler;
            this.time = time;

        }

        /**
         * Builds a new player while instance is null; otherwise it clears the shared flag, points
         * the held instance at the given views and recording, and returns it.
         */
        public static PlayThread getInstance(SeekBar seekbar, RecordingObj rec, ImageView view, Activity act, Context context, ThreadHandler handler, TextView time) {

            PlayThread thread;
            if (instance == null) {
                thread = new PlayThread(seekbar, rec, view, act, context, handler, time);
            } else {
                runnable = false;
                instance.setParameters(seekbar, rec, view, act, context, handler, time);
                thread = instance;
            }

            return thread;

        }

        public static void setRunnable(boolean toset) {
            runnable = toset;
        }

        public void setParameters(SeekBar seekbar, RecordingObj rec, ImageView view, Activity act, Context context, ThreadHandler handler, TextView time) {
            this.seekbar = seekbar;
            this.rec = rec;
            this.view = view;
            this.act = act;
            this.context = context;
            this.handler = handler;
            this.time = time;
        }

        @Override
        public void run() {
            super.run();
            // run sets the flag itself, so a clear made between start() and this line has no
            // effect.
            runnable = true;
            ArrayList<String> now = new ArrayList<String>();
            ArrayList<String> pre = new ArrayList<String>();
            millis = 0;
            // millis is elapsed playback time, so UTC keeps the local offset out of the display:
            // 61500 ms reads as 00:01:01.
            final SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

            Runnable mUpdateTimeTask = new Runnable() {
                public void run() {

                    time.setText(formatter.format(new Date(millis)));

                    if (img != null) {
                       Bitmap newImageBitmap = null;
                        // On HUB_4G hardware each frame is flipped vertically and then turned 180
                        // degrees, which together mirror it left to right; other hardware shows it
                        // as decoded.
                        if (AlytHardware.hwVersion == AlytHardware.EHardwareVersion.HUB_4G) {

                            Matrix matrix = new Matrix();
                            matrix.postRotate(CAMERA_ROTATION);
                            matrix.preScale(1.0f, -1.0f);
                            Bitmap b = BitmapFactory.decodeByteArray(img.getData(), 0, img.getData().length);
                            newImageBitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
                        }
                        else {
                            newImageBitmap = BitmapFactory.decodeByteArray(img.getData(), 0, img.getData().length);
                        }
                       
                        view.setImageBitmap(newImageBitmap);
                    }

                    // Each posted update advances the bar by one frame from the position read at
                    // the top of the loop.
                    seekbar.setProgress(++progress);

                }
            };

            try {
                // Waits one second before the first frame is read.
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
            }

            while (runnable && !halted) {
                // Every pass reads the position from the bar, so a seek made before a restart
                // takes effect here.
                progress = seekbar.getProgress();

                BitmapFactory.decodeResource(context.getResources(), R.drawable.waiting_image);

                img = GetImageThread.immagini.get(progress);

                if (img != null) {

                    // Frame ids are split on '-', and their last two parts are read as the seconds
                    // and milliseconds of capture, which computeDelay uses to pace playback.
                    String[] intervals = img.getId().split("-");

                    // The first frame of a run has no predecessor, so it plays with no delay.
                    if (pre.isEmpty()) {
                        pre.clear();
                        pre.add(intervals[intervals.length - 2]);
                        pre.add(intervals[intervals.length - 1]);
                        delay = 0;
                    } else {
                        now.clear();
                        now.add(intervals[intervals.length - 2]);
                        now.add(intervals[intervals.length - 1]);
                        /**
                         * calcola il ritardo dal precedente
                         */
                        delay = computeDelay(pre, now);
                        pre.clear();
                        pre.add(intervals[intervals.length - 2]);
                        pre.add(intervals[intervals.length - 1]);

                    }

                    try {

                        // Reaching the last frame draws it and ends the thread.
                        if (seekbar.getProgress() == seekbar.getMax()) {
                            runnable = false;
                            img = GetImageThread.immagini.get(seekbar.getMax());
                            act.runOnUiThread(mUpdateTimeTask);
                            return;
                        }

                        // A positive gap advances the clock and waits that long; a zero gap waits
                        // 200 ms without moving the clock, and a negative gap waits not at all.
                        if (delay > 0) {
                            millis = millis + delay;
                            Log.d("PlayThread", "Delay: " + delay + " Mills: " + millis);
                            Thread.sleep(delay);

                        }

                        if (delay == 0) {
                            Thread.sleep(200);
                        }

                    } catch (InterruptedException e) {
                    }

                    /* CALL TASK TO UPDATE THE SEEKBAR */
                    act.runOnUiThread(mUpdateTimeTask);

                } else {// non ci sono ancora immagini nel database scrive un
                    // messaggio nell'immagineview
                    Bundle b = new Bundle();
                    // ThreadHandler checks only for the key, not for its value.
                    b.putString(WAIT_IMAGE, "0");
                    Message msg = handler.obtainMessage();
                    msg.setData(b);
                    handler.sendMessage(msg);

                    // Waits, one second at a time, until the frame appears or the flag is cleared.
                    while (runnable && !halted && (img = GetImageThread.immagini.get(progress)) == null) {

                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                        }
                    }

                }

            }

        }

        // delay in ms between two frames, from the seconds and milliseconds in their ids
        private long computeDelay(ArrayList<String> pre, ArrayList<String> now) {

            // Same second: 12:300 then 12:700 gives 400 ms. Next second: 12:900 then 13:100 gives
            // 1000 - 900 + 100 = 200 ms. A gap of two or more seconds, such as 12 to 15, keeps the
            // 1000 ms default. A lower second after a higher one, as in 59:800 then 0:100, also
            // takes the second formula and gives 300 ms. A same-second pair whose milliseconds go
            // down gives a negative result, and parts that are not integers make Integer.valueOf
            // throw.
            final long DEFAULT_DELAY = 1000;
            long toreturn = DEFAULT_DELAY;

            if (pre.size() == 2 && now.size() == 2) {

                int spre, mspre, thiss, thisms;

                spre = Integer.valueOf(pre.get(0));
                mspre = Integer.valueOf(pre.get(1));
                thiss = Integer.valueOf(now.get(0));
                thisms = Integer.valueOf(now.get(1));

                Log.d("PlayThread", "prev: " + spre + ":" + mspre + " now: " + thiss + ":" + thisms);

                if (spre == thiss) {
                    toreturn = thisms - mspre;
                } else {
                    if (thiss - spre <= 1) {
                        toreturn = 1000 - mspre + thisms;
                    }
                }

            }

            return toreturn;
        }

    }

    public static class GetImageThread extends Thread {

        private static GetImageThread instance;
        private RecordingObj rec;
        int numero = 0;
        /**
         * Frames of the current recording, keyed by load order from zero; run replaces it with a
         * new synchronized map, so readers get null for any index not yet loaded.
         */
        private static volatile Map<Integer, ImageObj> immagini;

        private static boolean runner;

        private GetImageThread(RecordingObj rec) {
            super();
            super.setName("GetImageThread");
            this.rec = rec;
        }

        /**
         * Clears runner and polls every 50 ms until the previous loader has finished, so loaders
         * started here never fill the map at the same time; the caller blocks during that wait,
         * then a fresh thread is started.
         */
        public static GetImageThread getInstance(RecordingObj rec) {

            if (instance != null) {
                while (instance.isAlive()) {
                    runner = false;
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                    }
                }
            }

            Log.d("RecordAdapter", "New thread !");

            instance = new GetImageThread(rec);
            instance.start();

            return instance;

        }

        public static void setRunner(boolean toset) {
            runner = toset;
        }

        /**
         * Points the loader at another recording and resets the count and the map; run replaces
         * the map again when it starts.
         */
        public void setparameters(RecordingObj rec, Activity act) {
            this.rec = rec;
            this.numero = 0;//numero immagini ripristinato
            immagini = Collections.synchronizedMap(new TreeMap<Integer, ImageObj>());
        }

        @Override
        public void run() {
            super.run();
            runner = true;
            immagini = Collections.synchronizedMap(new TreeMap<Integer, ImageObj>());
            ConstantValueLYT.LYT_ENTITY_TYPE camera = ConstantValueLYT.LYT_ENTITY_TYPE.valueOf(rec.getCamType());
            int idcam = Integer.valueOf(rec.getCamID());
            int recid = rec.getDbID();
            // Frames are fetched one at a time: first the recording's first frame, then each next
            // one by the id of the one before, until none is returned or runner is cleared.
            ImageObj img = LYTApplicationContext.pManagerMobile.getFirstImage(camera, idcam, recid);

            if (img != null) {
                immagini.put(numero, img);
                numero++;

                String prev = img.getId();
                while (img != null && runner) {

                    img = LYTApplicationContext.pManagerMobile.getNextImage(camera, idcam, recid, prev);

                    if (img != null) {
                        prev = img.getId();
                        immagini.put(numero, img);
                        numero++;
                    }

                }

            }

        }
    }

    /**
     * Shows the waiting image in its ImageView when a message carries the WAIT_IMAGE key; other
     * messages change nothing.
     */
    public static class ThreadHandler extends Handler {

        private Context context;
        private ImageView view;

        public ThreadHandler(Context context, ImageView view) {
            this.context = context;
            this.view = view;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle b = msg.getData();

            if (b.containsKey(WAIT_IMAGE)) {
                Bitmap bitm = BitmapFactory.decodeResource(context.getResources(), R.drawable.waiting_image);
                view.setImageBitmap(bitm);
            }

        }

    }

}
