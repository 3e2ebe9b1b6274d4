package br.lanvevo.livecom.tutorial;

public interface Tutorial {
    /**
     * Chaves dos textos a serem mostrados no Tutorial.
     */
    int[] getStrings();

    /**
     * Imagens a serem mostradas no tutorial.
     */
    int[] getImagens();

    /**
     * Total de caixas do tutorial.
     */
    int getCount();
}
