-- User notes database asset MyDatas.sqlite.mp3 (copied to MyDatas.sqlite; one note a word).
CREATE TABLE MyNotes ("WORD" NVARCHAR2(100),"NOTE" NVARCHAR2(1000), "WORD_NUMBER" INTEGER DEFAULT (0) );
