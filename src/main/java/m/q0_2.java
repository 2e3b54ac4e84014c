package m;

public @interface q0_2 {
}
