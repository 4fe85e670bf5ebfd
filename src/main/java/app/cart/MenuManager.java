/*
 * Holds a menu as groups and items keyed by id, filled through addGroup and addItem until
 * completeDownload locks further adds. buildTree turns the flat group map into a list of root
 * groups, attaching every other group to its parent through the parent id. sortRootGroups,
 * sortChildGroups and sortGroupItems then reorder those lists to follow id lists, either passed in
 * or held by each group. The selected root index decides which root's children getDisplayGroups
 * returns when the first root is of type MENU. buildTree has to run before the sort and selection
 * methods, because they all read rootGroups.
 */
package app.cart;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

public class MenuManager {
    /**
     * Insertion-ordered maps, so buildTree walks groups in the order they were added and root
     * order follows add order until sortRootGroups runs. 50 and 150 are initial capacities, not
     * limits. Re-adding an existing id replaces the value but keeps its original position.
     */
    private LinkedHashMap<String, GroupDetail> groupsById = new LinkedHashMap<>(50);
    private LinkedHashMap<String, ItemDetail> itemsById = new LinkedHashMap<>(150);

    private ArrayList<GroupDetail> rootGroups = new ArrayList<>();
    /**
     * Index into rootGroups, set by selectGroup; with the default 0, getSelectedGroup needs at
     * least one root group to exist.
     */
    private int selectedIndex = 0;
    private boolean downloaded = false;

    public MenuManager() {
    }

    /**
     * Throws once completeDownload has run; a group whose id is already present replaces the
     * earlier one.
     */
    public void addGroup(GroupDetail group) {
        if(this.downloaded) {
            throw new IllegalStateException("Menu is already downloaded");
        }

        this.groupsById.put(group.getGroupId(), group);
    }

    public void addItem(ItemDetail item) {
        if(this.downloaded) {
            throw new IllegalStateException("Menu is already downloaded");
        }

        this.itemsById.put(item.getId(), item);
    }

    /**
     * Empties the item map only: each group's own item list is cleared separately by
     * clearGroupItems, and the downloaded flag stays set, so addItem still throws afterwards.
     */
    public void clearItems() {
        this.itemsById.clear();
    }

    public GroupDetail getSelectedGroup() {
        return this.rootGroups.get(this.selectedIndex);
    }

    /**
     * The id list is only checked for emptiness; the flag is set even when it is empty, so a
     * second call throws in either case.
     */
    public void completeDownload(ArrayList rootLevelGroupIds) {
        if(this.downloaded) {
            throw new IllegalStateException("Menu is already downloaded");
        }

        this.downloaded = true;
        if(!rootLevelGroupIds.isEmpty()) {
            this.printMenu();
        }
        else {
            System.out.println("ERROR: downloadComplete() empty rootLevelGroupIds.");
        }
    }

    public GroupDetail getGroup(String groupId) {
        return this.groupsById.get(groupId);
    }

    /**
     * Returns the live list rather than a copy: the selected root's children when the first root
     * is a MENU, otherwise rootGroups itself.
     */
    public ArrayList getDisplayGroups() {
        return this.hasMenuRoot() ? this.getSelectedGroup().getChildGroups() : this.rootGroups;
    }

    public ItemDetail getItem(String itemId) {
        return this.itemsById.get(itemId);
    }

    /**
     * Trimmed, case-insensitive match that returns the first hit in insertion order, e.g. " Fries
     * " finds an item named "fries"; null when nothing matches.
     */
    public ItemDetail findItemByName(String itemName) {
        for(Object value: itemsById.values()) {
            ItemDetail item = (ItemDetail)value;
            if (item.name.trim().equalsIgnoreCase(itemName.trim())) {
                return item;
            }
        }

        return null;
    }

    public ArrayList getRootGroups() {
        return this.rootGroups;
    }

    public boolean hasMenuRoot() {
        boolean result;
        // Only the first root group's type is checked, case-insensitively, so "menu" also counts.
        if(this.rootGroups.isEmpty() || this.rootGroups.get(0).getGroupType() == null) {
            result = false;
        } else if(this.rootGroups.get(0).getGroupType().equalsIgnoreCase("MENU")) {
            result = true;
        }
        else {
            result = false;
        }

        return result;
    }

    public int getRootGroupCount() {
        return this.rootGroups.size();
    }

    public void printMenu() {
        StringBuilder buffer = new StringBuilder();
        for(GroupDetail group : rootGroups) {
            group.appendTo(buffer);
            buffer.append(System.lineSeparator());
        }

        System.out.println(buffer.toString());
    }

    public void clearGroupItems() {
        for(GroupDetail group : this.groupsById.values()) {
            group.items.clear();
        }
    }

    /**
     * For each position i in the root's id list, the matching child is swapped into slot i.
     * Example: ids [b, a] with children [a, b]: i=0 finds b at 1 and swaps to give [b, a]; i=1
     * finds a already at 1. Ids beyond the child count are skipped.
     */
    public void sortChildGroups() {
        for(int i1 = 0; i1 < this.rootGroups.size(); ++i1) {
            GroupDetail root = this.rootGroups.get(i1);
            ArrayList childGroupIds = root.getChildGroupIds();
            ArrayList<GroupDetail> childGroups = root.getChildGroups();
            for(int i = 0; i < childGroupIds.size(); ++i) {
                for(int i2 = 0; i2 < childGroups.size(); ++i2) {
                    if(childGroups.get(i2).getGroupId().equals(childGroupIds.get(i))) {
                        if(i2 != i) {
                            if(i < childGroups.size()) {
                                Collections.swap(childGroups, i2, i);
                            }
                        }
                    }
                }
            }

            root.setChildGroups(childGroups);
            this.rootGroups.set(i1, root);
            this.groupsById.put(root.getGroupId(), root);
        }
    }

    /**
     * Same swap ordering as sortChildGroups, applied to each non-menu group's items against its
     * item id list.
     */
    public void sortGroupItems() {
        for(GroupDetail group : this.groupsById.values()) {
            if(group.isMenu()) {
                continue;
            }

            ArrayList itemIds = group.getItemIds();
            for(int i1 = 0; i1 < itemIds.size(); ++i1) {
                ArrayList<ItemDetail> items = group.getItems();
                for(int i = 0; i < items.size(); ++i) {
                    if(items.get(i).getId().equals(itemIds.get(i1))) {
                        if(i != i1) {
                            if(i1 < items.size()) {
                                Collections.swap(items, i, i1);
                            }
                        }

                    }
                }

                group.setItems(items);
                this.groupsById.put(group.getGroupId(), group);
            }
        }
    }

    /**
     * Swaps each matching root group into the position of its id; ids with no matching group are
     * skipped, and a count mismatch is only logged after sorting.
     */
    public void sortRootGroups(ArrayList groupIds) {
        for(int i = 0; i < groupIds.size(); ++i) {
            int i1 = 0;
            while(i1 < this.rootGroups.size()) {
                if(this.rootGroups.get(i1).getGroupId().equals(groupIds.get(i))) {
                    if(i1 != i) {
                        if(i < this.rootGroups.size()) {
                            Collections.swap(this.rootGroups, i1, i);
                        }
                    }

                    ++i1;
                    continue;
                }

                ++i1;
            }
        }

        if(groupIds.size() != this.rootGroups.size()) {
            System.out.println("ERROR: group count mismatch " + groupIds.size() + "!=" + this.rootGroups.size()
                + "groupIds: " + groupIds + " groupDetailArray:" + this.rootGroups);
        }
    }

    /**
     * Rebuilds the roots from scratch: groups without a parent id become roots, groups with a
     * known parent are attached to it, and groups with an unknown parent are logged and left out
     * of both.
     */
    public void buildTree() {
        this.rootGroups.clear();

        for(Object value : groupsById.values()) {
            GroupDetail group = (GroupDetail)value;
            if(group.getParentGroupId() != null) {
                GroupDetail parentGroup = this.groupsById.get(group.getParentGroupId());
                if(parentGroup != null) {
                    parentGroup.addChildGroup(group);
                }
                else {
                    System.out.println("ERROR: unknown parentGroupId: " + group.getParentGroupId() + " group: "
                        + group.getGroupName() + " groupId:" + group.getGroupId() + " groupType: "
                        + group.getGroupType());
                }

                continue;
            }

            this.rootGroups.add(group);
        }

    }

    /**
     * Stores the index that getSelectedGroup and getDisplayGroups use; the index must lie within
     * rootGroups.
     */
    public GroupDetail selectGroup(int index) {
        this.selectedIndex = index;
        return rootGroups.get(index);
    }
}
