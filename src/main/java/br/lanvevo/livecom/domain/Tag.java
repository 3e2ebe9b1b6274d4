/*
 * Represents a post tag stored through the Entity base, plus one tag selection shared by the whole
 * process in a static list that the instance and static helpers read and toggle.
 */
package br.lanvevo.livecom.domain;

import br.lanvevo.db.Entity;
import br.lanvevo.db.Ignore;
import br.lanvevo.utils.ListUtils;
import br.lanvevo.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("serial")
public class Tag extends Entity implements Serializable {
	private static final long serialVersionUID = 4121571684937133506L;
    public static final String KEY = Tag.class.getSimpleName();

	public Long id;
	public String nome;
    public Long idPost;

	@Override
	public Long getId() {
		return id;
	}

	@Override
	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * Static, so every caller sees and changes the same selection until clearSelectedTags runs.
	 */
	@Ignore
	private static List<Tag> selectedTags = new ArrayList<>();

	/**
	 * Joins ids with commas and no trailing comma: ids 2 and 5 give "2,5"; a null or empty list
	 * gives an empty string.
	 */
	public static String IdsToString(List<Tag> tags) {
		String tagsString = "";
		if (tags != null && tags.size() > 0) {
			for (Tag tag : tags) {
				if (!tagsString.isEmpty()) {
					tagsString += ",";
				}
				tagsString += tag.id;
			}
		}
		return tagsString;
	}

	/**
	 * Case-insensitive substring filter on nome. An empty query or a null list returns the input
	 * as is, and a non-empty query with no match returns null rather than an empty list.
	 */
	public static List<Tag> queryList(List<Tag> tags, String query) {
		if (!StringUtils.isEmpty(query)) {
			if (tags != null) {
				List<Tag> searchItems = null;
				for (Tag tag : tags) {
					if (StringUtils.isNotEmpty(tag.nome)) {
						String nome = tag.nome.toLowerCase(Locale.ENGLISH);
						query = query.toLowerCase(Locale.ENGLISH);
						if (nome.contains(query)) {
							if (searchItems == null) {
								searchItems = new ArrayList<>();
							}
							searchItems.add(tag);
						}
					}
				}

				return searchItems;
			}
		}
		return tags;
	}

	public static List<Tag> getSelectedTags() {
		return selectedTags;
	}

	public static void clearSelectedTags() {
		selectedTags.clear();
	}

	public boolean isSelected() {
        if(ListUtils.isNotEmpty(selectedTags)){
            return selectedTags.contains(this);
        } else {
            return false;
        }
	}

    public static void changeSelectedTag(Tag mTag) {
		if (Tag.getSelectedTags() != null) {
			boolean addTag = !Tag.getSelectedTags().contains(mTag);
			if (addTag) {
				Tag.getSelectedTags().add(mTag);
			} else {
				Tag.getSelectedTags().remove(mTag);
			}
		}
	}
}
