package io.toro.common.data;

// One page of a listing; pages count from 0
public record Pageable(int page, int size) {

    /**
     * Values are taken as given; page 2 of size 10 starts at item 20.
     */
    public static Pageable create(int page, int size) {
        return new Pageable(page, size);
    }
}
