package m;

public @interface n1_2 {
}
