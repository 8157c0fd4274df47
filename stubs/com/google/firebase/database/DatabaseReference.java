// Stand-in for the Firebase Realtime Database DatabaseReference: a location in the in-memory tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DatabaseReference extends Query {

    DatabaseReference(Repo repo, String path) {
        super(repo, path, null);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(repo, Repo.join(path, pathString));
    }

    public DatabaseReference push() {
        return child(repo.pushKey());
    }

    public String getKey() {
        return Repo.key(path);
    }

    public Task<Void> setValue(Object value) {
        // The tree changes at once and the task is already complete, whereas the SDK's task
        // completes only when the server confirms the write.
        repo.set(path, Mapper.toData(value));
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public void runTransaction(Transaction.Handler handler) {
        repo.transact(this, handler);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DatabaseReference && toString().equals(other.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return "https://default-rtdb.firebaseio.example/" + path;
    }
}
