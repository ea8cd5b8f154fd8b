/*
 * Parses one page of comments: the page index and page count, plus a username and content for each
 * entry of the comments array.
 */
package cc.pelretra.android.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentList extends JSONModel {
    private static final long serialVersionUID = 1L;
    private int pageIndex;
    private int pageCount;
    /**
     * Starts empty, so getComments never returns null, even after a parse failure.
     */
    private List<Comment> comments = new ArrayList<Comment>();

    public CommentList(JSONObject jsonObject) {
        super(jsonObject);
        // The get calls throw on a missing or mistyped field, and the catch keeps whatever was
        // already parsed. Example: if the third comment lacks content, the page numbers are set
        // and the list holds the first two comments.
        try {
            pageIndex = jsonObject.getInt("page_index");
            pageCount = jsonObject.getInt("page_count");
            JSONArray commentArray = jsonObject.getJSONArray("comments");
            for (int i = 0; i < commentArray.length(); i++) {
                JSONObject commentJSON = commentArray.getJSONObject(i);
                Comment comment = new Comment();
                comment.username = commentJSON.getString("username");
                comment.content = commentJSON.getString("content");
                comments.add(comment);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getPageCount() {
        return pageCount;
    }

    public List<Comment> getComments() {
        return comments;
    }

    public static class Comment {
        public String username;
        public String content;
    }
}
