package cn.selnolin.views.manager;

import android.content.Context;

import cn.selnolin.views.db.DaoSession;
import cn.selnolin.views.entity.note.NoteEntity;
import cn.selnolin.views.entity.note.PhotoEntity;
import cn.selnolin.views.entity.note.PointEntity;
import cn.selnolin.views.entity.note.TrailsEntity;
import cn.selnolin.views.symbol.DeviceType;
import cn.selnolin.views.symbol.StrokeBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds one note while it is on the board: its pages (blocks, in order) and the trails written on
 * them. A block's value is the key of the block before it and its prefix the key of the block
 * after it. The trails live in memory for as long as the board does.
 */
public class NoteManager {
    /** Trail types besides 0 (stroke) and 1 (photo). */
    private static final int TRAIL_CLEAN = 10, TRAIL_BACKGROUND = 3;

    private final Context context;
    private final DaoSession daoSession;
    private String userKey;
    private boolean landscape;
    private DeviceType deviceType;
    private long insertTime;
    private boolean autoLoad;
    private int limit;
    private NoteEntity note;
    private final List<String> blockKeys = new ArrayList<>();
    private final List<TrailsEntity> trails = new ArrayList<>();
    private TrailsEntity openTrail;
    private TrailsEntity lastInserted;
    private int blockCounter;

    public NoteManager(Context context, DaoSession daoSession) {
        this.context = context;
        this.daoSession = daoSession;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public NoteManager setUserKey(String userKey) {
        this.userKey = userKey;
        return this;
    }

    public NoteManager setLandscape(boolean landscape) {
        this.landscape = landscape;
        return this;
    }

    public NoteManager setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
        return this;
    }

    public NoteManager setInsertTime(long insertTime) {
        this.insertTime = insertTime;
        return this;
    }

    public NoteManager setNoteKey(String noteKey) {
        if (note == null || !noteKey.equals(note.getNoteKey())) {
            note = new NoteEntity();
            note.setNoteKey(noteKey);
            blockKeys.clear();
            trails.clear();
        }
        note.setDeviceType(deviceType == null ? 0 : deviceType.getValue());
        note.setIsHorizontal(landscape ? 1 : 0);
        return this;
    }

    public NoteManager setBlockKeys(String[] keys) {
        if (keys != null) {
            blockKeys.clear();
            for (String key : keys) {
                blockKeys.add(key);
            }
        }
        return this;
    }

    public NoteManager setAutoLoad(boolean autoLoad) {
        this.autoLoad = autoLoad;
        return this;
    }

    public boolean isDeviceSupported() {
        return deviceType != null;
    }

    public boolean isSceneSupported() {
        return true;
    }

    public NoteEntity getNote() {
        return note;
    }

    public String getNoteKey() {
        return note == null ? null : note.getNoteKey();
    }

    /** The live list of block keys in page order. */
    public List<String> getBlockKeys() {
        return blockKeys;
    }

    public int getBlockCount() {
        return blockKeys.size();
    }

    public int indexOfBlock(String blockKey) {
        return blockKeys.indexOf(blockKey);
    }

    /** The first block, made when the note has none. */
    public String getDefaultBlock() {
        if (blockKeys.isEmpty()) {
            blockKeys.add(newBlockKey());
        }
        return blockKeys.get(0);
    }

    private String newBlockKey() {
        String key;
        do {
            key = getNoteKey() + "_" + (++blockCounter);
        } while (blockKeys.contains(key));
        return key;
    }

    public String getBlockValue(String blockKey) {
        int index = blockKeys.indexOf(blockKey);
        return index > 0 ? blockKeys.get(index - 1) : null;
    }

    public String getBlockPrefix(String blockKey) {
        int index = blockKeys.indexOf(blockKey);
        return index >= 0 && index < blockKeys.size() - 1 ? blockKeys.get(index + 1) : null;
    }

    /** The block offset places from blockKey, or null outside the note. */
    public String findBlockKey(String blockKey, long offset) {
        int index = blockKeys.indexOf(blockKey);
        if (index < 0) return null;
        long target = index + offset;
        return target >= 0 && target < blockKeys.size() ? blockKeys.get((int) target) : null;
    }

    /** The block after blockKey; after the last one a new block is added. */
    public String getNextBlockKey(String blockKey) {
        String next = getBlockPrefix(blockKey);
        if (next == null && blockKeys.indexOf(blockKey) == blockKeys.size() - 1) {
            next = newBlockKey();
            blockKeys.add(next);
        }
        return next;
    }

    public String getFirstBlockKey() {
        return blockKeys.isEmpty() ? null : blockKeys.get(0);
    }

    public String getLastBlockKey() {
        return blockKeys.isEmpty() ? null : blockKeys.get(blockKeys.size() - 1);
    }

    public HashMap<Integer, String> getBlockKeyPages() {
        HashMap<Integer, String> pages = new HashMap<>();
        for (int i = 0; i < blockKeys.size(); i++) {
            pages.put(i + 1, blockKeys.get(i));
        }
        return pages;
    }

    /**
     * A marker trail of the given type for the block. A clean marker (10) also drops the block's
     * trails, so the page stays empty when it is shown again.
     */
    public TrailsEntity getTrailByKey(String blockKey, int trailType) {
        if (trailType == TRAIL_CLEAN) {
            trails.removeAll(getTrailsByBlock(blockKey));
        }
        return newTrail(blockKey, trailType);
    }

    public List<TrailsEntity> getTrailsByBlock(String blockKey) {
        List<TrailsEntity> result = new ArrayList<>();
        for (TrailsEntity trail : trails) {
            if (blockKey == null || blockKey.equals(trail.getBlockData())) {
                result.add(trail);
            }
        }
        return result;
    }

    public TrailsEntity getLastTrail(String blockKey) {
        List<TrailsEntity> list = getTrailsByBlock(blockKey);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    public TrailsEntity getLastInsertedTrail() {
        return lastInserted;
    }

    public TrailsEntity getBackgroundTrail(int color) {
        TrailsEntity trail = newTrail(null, TRAIL_BACKGROUND);
        trail.setColor(color);
        return trail;
    }

    private TrailsEntity newTrail(String blockKey, int trailType) {
        TrailsEntity trail = new TrailsEntity();
        trail.setBlockData(blockKey);
        trail.setTrailType(trailType);
        long now = System.currentTimeMillis() / 1000L;
        trail.setStartAt(now);
        trail.setEndAt(now);
        return trail;
    }

    /** Adds one point, in raw device coordinates, to the stroke being written. */
    public void addStroke(StrokeBuilder stroke, String blockKey, int color, float width, float rotation, int drawTime) {
        if (openTrail == null) {
            openTrail = newTrail(blockKey, 0);
            openTrail.setColor(color);
        }
        PointEntity point = new PointEntity();
        point.setPosX(stroke.getRawX());
        point.setPosY(stroke.getRawY());
        point.setWeight(width);
        point.setTimestamp(drawTime);
        openTrail.addPoint(point);
    }

    /** Ends the stroke being written and returns it, or null when none is open. */
    public TrailsEntity createTrail() {
        TrailsEntity trail = openTrail;
        openTrail = null;
        if (trail != null) {
            trail.setEndAt(System.currentTimeMillis() / 1000L);
        }
        return trail;
    }

    public void addTrail(TrailsEntity trail) {
        if (trail == null) return;
        trails.add(trail);
        lastInserted = trail;
    }

    public TrailsEntity createTrailFromPhoto(String blockKey, float posX, float posY, float width, float height, int rotation, String photo) {
        PhotoEntity entity = new PhotoEntity();
        entity.setPosX(posX);
        entity.setPosY(posY);
        entity.setWeight(width);
        entity.heading = height;
        entity.rotation = rotation;
        TrailsEntity trail = newTrail(blockKey, 1);
        trail.setExtInfo(photo);
        trail.addPoint(entity);
        addTrail(trail);
        return trail;
    }

    public void release() {
        openTrail = null;
        trails.clear();
        blockKeys.clear();
        note = null;
    }
}
