package com.quavalio.android.manager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

/**
 * 키(String) 값으로 컨트롤되는 Observer 매니저
 * 특정 키 값으로 Observer가 등록되었는지 체크할 수 있으며 신경쓰지 않고 notify가 가능하다
 */
public class ObserverManager {

    /**
     * Both maps are static, so every key and stored object is shared across the whole process.
     */
    private static ObserverManager mObserverManager = new ObserverManager();

    /**
     * Observable 리스트 (key:value = String:Observable)
     */
    private static HashMap<String, Observable> mObservables = new HashMap<String, Observable>();

    /**
     * notifyObservers 할 때 넘길 객체 리스트
     */
    private static HashMap<String, Object> mObjects = new HashMap<String, Object>();

    public static ObserverManager getInstance() {
        return mObserverManager;
    }

    /**
     * Observer를 추가한다. String으로 구분된다
     *
     * @param key      String
     * @param observer Observer
     */
    public void addObserver(String key, Observer observer) {
        Observable observable;

        // 기존에 추가된 키 값이 있다면
        if (mObservables.containsKey(key)) {
            observable = mObservables.get(key);
        } else {
            // java.util.Observable delivers nothing unless the changed flag is set, so each notify
            // sets it first. Otherwise callers could never reach the protected setChanged.
            observable = new Observable() {
                @Override
                public void notifyObservers() {
                    setChanged();
                    super.notifyObservers();
                }

                @Override
                public void notifyObservers(Object data) {
                    setChanged();
                    super.notifyObservers(data);
                }
            };
            mObservables.put(key, observable);
        }

        observable.addObserver(observer);
    }

    /**
     * Observer를 제거한다. String으로 구분된다
     *
     * @param key      String
     * @param observer Observer
     */
    public void deleteObserver(String key, Observer observer) {
        if (mObservables.containsKey(key)) {
            Observable observable = mObservables.get(key);
            observable.deleteObserver(observer);

            // 더 이상 갯수가 0이면 삭제하기
            if (observable.countObservers() == 0) {
                // Removing the empty entry makes hasObserver return false for the key again.
                mObservables.remove(key);
            }
        }

    }

    /**
     * 특정 key값에 Observer가 등록된 게 있는지 확인한다
     *
     * @param key String
     * @return boolean
     */
    public boolean hasObserver(String key) {
        return mObservables.containsKey(key);
    }

    /**
     * @param key String
     */
    public boolean notifyObserver(String key) {
        if (mObservables.containsKey(key)) {
            // No data is passed here, and mObjects is left unchanged.
            mObservables.get(key).notifyObservers();
            return true;
        }
        return false;
    }

    /**
     * @param key     String
     * @param objects Object
     */
    public boolean notifyObserver(String key, Object objects) {
        // The data is stored even when nobody observes the key, so a later observer can read the
        // latest value through getNotifyObject.
        mObjects.put(key, objects);

        if (mObservables.containsKey(key)) {
            mObservables.get(key).notifyObservers(objects);
            return true;
        }
        return false;
    }

    /**
     * 넘겨진 Observable의 키 값을 가져온다
     *
     * @param observable Observable
     * @return String
     */
    public String getKey(Observable observable) {
        // This is a linear scan that compares by identity, so only the Observable instances
        // created in addObserver will match.
        Iterator<String> it = mObservables.keySet().iterator();

        String key;
        while (it.hasNext()) {
            key = it.next();
            if (mObservables.get(key) == observable) {
                return key;
            }
        }

        return null;
    }

    /**
     * 넘겨진 키 값의 Observable의 데이터를 가져온다
     *
     * @param key String
     * @return Object
     */
    public Object getNotifyObject(String key) {
        return mObjects.get(key);
    }
}
