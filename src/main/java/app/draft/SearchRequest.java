/*
 * Carries the inputs of a request: text contents, file keys, three groups of member keys, since,
 * tag and sendDate values, confirm and important switches, and a response type with its message
 * key. The single constructor fixes every field, and callers read them back through the getters.
 */
package app.draft;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * The contents and lists are kept as passed, so changes the caller makes later show through the
 * getters.
 */
public class SearchRequest {
    /**
     * Fields are never reassigned after the constructor, as the class has no setters.
     */
    private String contents;
    private List<Long> fileKeys;
    private List<Long> receiveMemberKeys;
    private List<Long> referMemberKeys;
    private List<Long> hiddenReferMemberKeys;
    private long since;
    private long tag;
    private boolean confirm;
    private boolean important;
    /**
     * responseType and responseMessageKey are held as given; this class attaches no meaning to
     * their values.
     */
    private int responseType;
    private long responseMessageKey;
    private long sendDate;

    /**
     * Nothing is validated or defaulted; responseMessageKey and sendDate are stored unchanged.
     */
    public SearchRequest(@NonNull String contents,
                         @NonNull List<Long> fileKeys,
                         @NonNull List<Long> receiveMemberKeys,
                         @NonNull List<Long> referMemberKeys,
                         @NonNull List<Long> hiddenReferMemberKeys,
                         long tag,
                         boolean confirm, long since, boolean important, int responseType, long responseMessageKey, long sendDate) {
        // Parameter order differs from field order, with tag coming before since. Both are long,
        // so a caller that swaps them gets no compile error.
        this.contents = contents;
        this.fileKeys = fileKeys;
        this.receiveMemberKeys = receiveMemberKeys;
        this.referMemberKeys = referMemberKeys;
        this.hiddenReferMemberKeys = hiddenReferMemberKeys;
        this.tag = tag;
        this.confirm = confirm;
        this.since = since;
        this.important = important;
        this.responseType = responseType;
        this.responseMessageKey = responseMessageKey;
        this.sendDate = sendDate;
    }

    public String getContents() {
        return contents;
    }

    public List<Long> getFileKeys() {
        return fileKeys;
    }

    public List<Long> getHiddenReferMemberKeys() {
        return hiddenReferMemberKeys;
    }

    public List<Long> getReceiveMemberKeys() {
        return receiveMemberKeys;
    }

    public List<Long> getReferMemberKeys() {
        return referMemberKeys;
    }

    public long getResponseMessageKey() {
        return responseMessageKey;
    }

    public int getResponseType() {
        return responseType;
    }

    public long getSendDate() {
        return sendDate;
    }

    public long getTag() {
        return tag;
    }

    public boolean isConfirm() {
        return confirm;
    }

    public boolean isImportant() {
        return important;
    }
}
