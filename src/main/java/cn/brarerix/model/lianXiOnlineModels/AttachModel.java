/*
 * Serializable holder for a list of attachment entries. Each entry stores an attach string, a file
 * name, kind, type, size, sort value and play time as plain fields read and written through
 * getters and setters. The outer class and the nested entry both implement Serializable, so the
 * whole object can go through Java serialization as long as the list implementation it holds is
 * serializable too.
 */
package cn.brarerix.model.lianXiOnlineModels;

import java.io.Serializable;
import java.util.List;

public class AttachModel implements Serializable{

    private List<AttachmentEntity> attachment;

    public void setAttachment(List<AttachmentEntity> attachment) {
        this.attachment = attachment;
    }

    public List<AttachmentEntity> getAttachment() {
        return attachment;
    }

    /**
     * Static nested type, so entries can be created without an outer instance. Until a setter
     * runs, strings are null and ints are 0.
     */
    public static class AttachmentEntity implements Serializable {
        private String attach;

        private String filename;
        private int filekind;
        private String filetype;
        private int filesize;
        private int sort;
        private int playtime;

        public void setAttach(String attach) {
            this.attach = attach;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }

        public void setFilekind(int filekind) {
            this.filekind = filekind;
        }

        public void setFiletype(String filetype) {
            this.filetype = filetype;
        }

        public void setFilesize(int filesize) {
            this.filesize = filesize;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }

        public void setPlaytime(int playtime) {
            this.playtime = playtime;
        }

        public String getAttach() {
            return attach;
        }

        public String getFilename() {
            return filename;
        }

        public int getFilekind() {
            return filekind;
        }

        public String getFiletype() {
            return filetype;
        }

        public int getFilesize() {
            return filesize;
        }

        public int getSort() {
            return sort;
        }

        public int getPlaytime() {
            return playtime;
        }
    }
}
