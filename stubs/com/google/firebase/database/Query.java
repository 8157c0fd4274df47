// Stand-in for the Firebase Realtime Database Query: an ordering of a location plus its listeners.
package com.google.firebase.database;

public class Query {

    final Repo repo;
    final String path;
    // null (no ordering), "$key", "$value" or a child path
    final String orderBy;

    Query(Repo repo, String path, String orderBy) {
        this.repo = repo;
        this.path = path;
        this.orderBy = orderBy;
    }

    /**
     * A second ordering just replaces the first here, whereas the SDK throws when orderBy methods
     * are combined.
     */
    public Query orderByChild(String path) {
        return new Query(repo, this.path, Repo.join("", path));
    }

    public Query orderByKey() {
        return new Query(repo, path, "$key");
    }

    public Query orderByValue() {
        return new Query(repo, path, "$value");
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        repo.listen(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        repo.listen(this, listener, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        repo.listen(this, listener, false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        repo.unlisten(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        repo.unlisten(this, listener);
    }
}
